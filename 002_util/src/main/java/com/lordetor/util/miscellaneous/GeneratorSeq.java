/*
 * Hands out increasing int IDs in blocks of stepSeq, and stores the base of the next block in
 * SeqID.cfg under dirPath. The constructor creates or recovers the file and reserves the first
 * block. getNextSeq counts within the block and reserves the next block once this one is used up.
 * Every write goes through writeNewValueInFile, which keeps the previous file as .bk; when the
 * main file is missing, the constructor restores it from .bk.
 */
package com.lordetor.util.miscellaneous;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class GeneratorSeq {
    private static final String CFG_FILE_NAME = "SeqID.cfg";

    private static final String CURRENT_SEQ = "CurrentSeq = ";
    private static final String MIN_SEQ = "MinSeq = ";
    private static final String MAX_SEQ = "MaxSeq = ";
    private static final String STEP_SEQ = "StepSeq = ";

    private final String dirPath;

    private int stepSeq = 1000;

    private int minSeq = 1;

    private int maxSeq = 536870911;

    private int currentSeq = 0;

    /**
     * Counts the IDs issued from the current block; it starts at 0, so the first call returns
     * currentSeq + 1.
     */
    private int subSeq;

    public GeneratorSeq(String dirPath) throws IOException {
        this(dirPath, 536870911);
    }

    public GeneratorSeq(String dirPath, int maxSeq) throws IOException {
        this.dirPath = dirPath;
        // Matters only when a fresh file is written below; readValueFromSeqFile then replaces it
        // with the stored MaxSeq, so an existing file's value wins.
        this.maxSeq = maxSeq;

        File dir = new File(dirPath);

        if (!dir.exists()) {
            if (!dir.mkdirs())
                throw new IOException("Failed to create dir '" + dirPath + "'");
        }

        File sequenceFile = getCfgFile();

        if (!sequenceFile.exists()) {

            // for recover the lost file by the last file
            File sequenceFileBackup = getBkFile();

            if (!sequenceFileBackup.exists()) {

                // Neither file exists, so a first file is written starting at minSeq with the
                // default step.
                FileOutputStream fout = new FileOutputStream(sequenceFile);

                try {
                    currentSeq = minSeq;
                    StringBuffer sbuf = new StringBuffer();
                    sbuf.append(CURRENT_SEQ).append(currentSeq).append("\n");
                    sbuf.append(MIN_SEQ).append(minSeq).append("\n");
                    sbuf.append(MAX_SEQ).append(maxSeq).append("\n");
                    sbuf.append(STEP_SEQ).append(stepSeq).append("\n");

                    fout.write(sbuf.toString().getBytes());
                } finally {
                    fout.close();
                }
            } else {
                // If renameTo returns false, the read below throws FileNotFoundException for the
                // missing cfg.
                sequenceFileBackup.renameTo(sequenceFile);
            }
        }

        // read current_seq, min, max and step...
        readValueFromSeqFile();

        // Reserves the first block at startup: the file stores currentSeq+stepSeq, so after a
        // restart numbering resumes past it. Example: file CurrentSeq=1, step 1000 writes 1001 and
        // this run issues 2 to 1001. Near maxSeq it wraps as getNextSeq does.
        if (currentSeq + stepSeq >= maxSeq) {
            writeNewValueInFile(minSeq, minSeq, maxSeq, stepSeq);
            stepSeq = maxSeq - currentSeq;
        } else
            writeNewValueInFile(currentSeq + stepSeq, minSeq, maxSeq, stepSeq);
    }

    /**
     * Synchronized so threads sharing one instance do not interleave subSeq with the block reload.
     * With step 1000 and CurrentSeq 1001 read by the constructor, calls 1 to 1000 return 1002 to
     * 2001. Call 1001 rereads 2001, stores 3001 and returns 2002.
     */
    synchronized public int getNextSeq() throws IOException {

        if (subSeq >= stepSeq) {
            // Rereads the file instead of adding to the value in memory, so the new block starts
            // where the file says; stepSeq also goes back to the stored step after a shortened
            // final block.
            readValueFromSeqFile();
            // Wrap example: with maxSeq 5000, currentSeq 4500 and step 1000, the file gets minSeq
            // 1 and this block shrinks to 500, returning 4501 to 5000. The next block restarts at
            // 2.
            if (currentSeq + stepSeq >= maxSeq) {
                // write minSeq to file
                writeNewValueInFile(minSeq, minSeq, maxSeq, stepSeq);
                // shrink the step to the range left before maxSeq
                stepSeq = maxSeq - currentSeq;
            } else
                writeNewValueInFile(currentSeq + stepSeq, minSeq, maxSeq, stepSeq);

            subSeq = 0;
        }

        subSeq++;

        return subSeq + currentSeq;

    }

    /**
     * Expects four lines in the written order and takes the text after '=' on each. A short file
     * makes readLine return null, followed by a NullPointerException; a bad number gives a
     * NumberFormatException.
     */
    private void readValueFromSeqFile() throws IOException {
        FileInputStream fin = new FileInputStream(getCfgFile());

        BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
        try {
            String sCurrentSeq = reader.readLine();
            currentSeq = Integer.parseInt(sCurrentSeq.split("=")[1].trim());
            String sminSeq = reader.readLine();
            minSeq = Integer.parseInt(sminSeq.split("=")[1].trim());
            String smaxSeq = reader.readLine();
            maxSeq = Integer.parseInt(smaxSeq.split("=")[1].trim());
            String sstepSeq = reader.readLine();
            stepSeq = Integer.parseInt(sstepSeq.split("=")[1].trim());
        } finally {
            reader.close();
        }
    }

    /**
     * Moves the live file to .bk before writing, so the .temp rename lands on a free path and the
     * previous values survive a failure in between; the constructor falls back to .bk when cfg is
     * missing.
     */
    private void writeNewValueInFile(int current, int min, int max, int step) throws IOException {
        File file = getCfgFile();

        File bkFile = getBkFile();
        if (bkFile.exists())
            bkFile.delete();

        if (!file.renameTo(bkFile))
            throw new IOException("Failed to rename [" + file.getPath() + "] to [" + bkFile.getPath() + "]");

        File tempFile = getTempFile();
        FileOutputStream fout = new FileOutputStream(tempFile);
        try {
            StringBuffer sbuf = new StringBuffer();
            sbuf.append(CURRENT_SEQ).append(current).append("\n");
            sbuf.append(MIN_SEQ).append(min).append("\n");
            sbuf.append(MAX_SEQ).append(max).append("\n");
            sbuf.append(STEP_SEQ).append(step).append("\n");

            fout.write(sbuf.toString().getBytes());
        } finally {
            fout.close();
        }

        if (!tempFile.renameTo(file))
            throw new IOException("Failed to rename [" + tempFile.getPath() + "] to [" + file.getPath() + "]");
    }

    private File getBkFile() {
        return new File(dirPath, CFG_FILE_NAME + ".bk");
    }

    private File getTempFile() {
        return new File(dirPath, CFG_FILE_NAME + ".temp");
    }

    private File getCfgFile() {
        return new File(dirPath, CFG_FILE_NAME);
    }
}
