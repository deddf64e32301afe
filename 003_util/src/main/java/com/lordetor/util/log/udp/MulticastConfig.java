package com.lordetor.util.log.udp;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.Properties;

public class MulticastConfig {
    private static Properties properties = new Properties();

    /**
     * Returns the example lines as one string, which save passes to Properties.store as the file's
     * header comment.
     */
    private static String getComment() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        PrintStream writer = new PrintStream(stream);
        writer.println("#This is config for multicast logging. ");
        writer.println("#<ApplicationClassName>.MULTICAST_ADDRESS = <address>");
        writer.println("#<ApplicationClassName>.MULTICAST_PORT = <port>");
        writer.println("#<ApplicationClassName>.MULTICAST_LEVEL = <level>");
        writer.println("#Ex.This is for in (ApplicationClassName is INInterface):");
        writer.println("#INInterface.MULTICAST_ADDRESS = 235.1.1.1");
        writer.println("#INInterface.MULTICAST_PORT = 8288");
        writer.println("#INInterface.MULTICAST_LEVEL = ALL");
        writer.println("#This is for pm:");
        writer.println("#PMInterface.MULTICAST_ADDRESS = 235.1.1.1");
        writer.println("#PMInterface.MULTICAST_PORT = 8288");
        writer.println("#PMInterface.MULTICAST_LEVEL = WARN");
        writer.println("#This is for ez:");
        writer.println("#EZInterface.MULTICAST_ADDRESS = 235.1.1.1");
        writer.println("#EZInterface.MULTICAST_PORT = 8288");
        writer.println("#EZInterface.MULTICAST_LEVEL = DEBUG");
        writer.println("#This is for cmd console:");
        writer.println("#CmdConsole.MULTICAST_ADDRESS = 235.1.1.1");
        writer.println("#CmdConsole.MULTICAST_PORT = 8288");
        writer.println("#CmdConsole.MULTICAST_LEVEL = ERROR");

        writer.flush();
        return stream.toString();
    }

    /**
     * Mutable holder for one application's address, port and level, read from or written to the
     * shared properties under a name prefix.
     */
    public static class MultiGroup implements Serializable {
        private static final long serialVersionUID = -2109675949469458482L;

        @Override
        public String toString() {
            return MULTICAST_ADDRESS + ":" + MULTICAST_PORT;
        }

        private String MULTICAST_LEVEL = "ALL";

        /**
         * The port is stored as a decimal string, for example 8288 as "8288".
         */
        void save(Properties properties, String appclassname) {
            properties.setProperty(appclassname + ".MULTICAST_ADDRESS", MULTICAST_ADDRESS);
            properties.setProperty(appclassname + ".MULTICAST_PORT", Integer.toString(MULTICAST_PORT));
            properties.setProperty(appclassname + ".MULTICAST_LEVEL", MULTICAST_LEVEL);
        }

        /**
         * Each value falls back to its current field value when its key is absent. For a port
         * value "abc", parseInt throws, the trace is printed and the port keeps its earlier value,
         * 8288 in a new group.
         */
        void load(Properties properties, String appclassname) {
            MULTICAST_ADDRESS = properties.getProperty(appclassname + ".MULTICAST_ADDRESS", MULTICAST_ADDRESS);
            MULTICAST_LEVEL = properties.getProperty(appclassname + ".MULTICAST_LEVEL", MULTICAST_LEVEL);
            try {
                MULTICAST_PORT = Integer.parseInt(properties.getProperty(appclassname + ".MULTICAST_PORT", ""
                        + MULTICAST_PORT));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        private String MULTICAST_ADDRESS = "235.1.1.1";

        private int MULTICAST_PORT = 8288;

        public MultiGroup() {
        }

        public MultiGroup(String MULTICAST_ADDRESS, int MULTICAST_PORT) {
            this.MULTICAST_ADDRESS = MULTICAST_ADDRESS;
            this.MULTICAST_PORT = MULTICAST_PORT;
        }

        public final String getMULTICAST_ADDRESS() {
            return MULTICAST_ADDRESS;
        }

        public final void setMULTICAST_ADDRESS(String multicast_address) {
            MULTICAST_ADDRESS = multicast_address;
        }

        public final int getMULTICAST_PORT() {
            return MULTICAST_PORT;
        }

        public final void setMULTICAST_PORT(int multicast_port) {
            MULTICAST_PORT = multicast_port;
        }

        public final String getMULTICAST_LEVEL() {
            return MULTICAST_LEVEL;
        }

        public final void setMULTICAST_LEVEL(String multicast_level) {
            MULTICAST_LEVEL = multicast_level;
        }
    }

    /**
     * Keys read here are added to or overwrite those already present; the properties are not
     * cleared first, so keys from earlier loads remain.
     */
    public static void load(String filename) {
        try {
            FileInputStream in = new FileInputStream(filename);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            // testDefaultValue clears the properties before and after writing the file, so keys
            // from any earlier load are also gone.
            testDefaultValue(filename);
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the file with every key currently held, preceded by the header from getComment.
     */
    public static void save(String filename) {
        try {
            FileOutputStream out = new FileOutputStream(filename);
            try {
                properties.store(out, getComment());
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void put(MultiGroup group, String appclassname) {
        group.save(properties, appclassname);
    }

    /**
     * Always returns a new group; an unknown name gives one with all default values.
     */
    public static MultiGroup get(String appclassname) {
        MultiGroup gr = new MultiGroup();
        gr.load(properties, appclassname);
        return gr;
    }

    /**
     * The properties are cleared before and after, so the file holds only these four default
     * groups and the in-memory set ends empty.
     */
    static void testDefaultValue(String filename) {
        clear();
        put(new MultiGroup(), "INInterface"); // default value here
        put(new MultiGroup(), "PMInterface"); // default value here
        put(new MultiGroup(), "EZInterface"); // default value here
        put(new MultiGroup(), "CmdConsole"); // default value here
        save(filename);
        clear();
    }

    private static void clear() {
        properties.clear();
    }

    public static void main(String[] args) {
        testDefaultValue("./multicast.cfg");
    }
}
