package com.lordetor.util.miscellaneous.cfg.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Properties;

/**
 * Properties read from one file. A missing file is first written from getTemplateConfigContent(),
 * so that it can be edited and read again.
 */
public abstract class SimpleConfig extends Properties {
    private static final long serialVersionUID = 4786532174302261538L;

    /**
     * Called from the constructor, before a subclass's own fields are set.
     */
    public abstract String getTemplateConfigContent();

    public SimpleConfig(String path) throws IOException {
        File file = new File(path);
        // Only when absent: an existing file, even an empty one, is read as it is and never
        // overwritten.
        if (!file.exists()) {
            // Written in the platform charset. A missing parent directory makes this throw
            // FileNotFoundException.
            Writer writer = new FileWriter(file);
            try {
                writer.write(getTemplateConfigContent());
            } finally {
                writer.close();
            }
        }
        InputStream in = new FileInputStream(file);
        try {
            load(in);
        } finally {
            in.close();
        }
    }

    /**
     * The key's value, or defaultValue when the key is absent; a value that is not a number throws
     * InvalidConfigurationException.
     */
    public int getInt(String key, int defaultValue) {
        String value = getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // trim matters because load strips only leading spaces from a value: "42 " gives 42.
            // Hex such as "0x10" is not accepted.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new InvalidConfigurationException("not an int", key, value);
        }
    }

    /**
     * Same rules as getInt over the long range: "2147483648" fails getInt but passes here.
     */
    public long getLong(String key, long defaultValue) {
        String value = getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new InvalidConfigurationException("not a long", key, value);
        }
    }
}
