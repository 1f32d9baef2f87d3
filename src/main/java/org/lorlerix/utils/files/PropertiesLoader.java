package org.lorlerix.utils.files;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a configuration file in properties form; values are trimmed.
 */
public class PropertiesLoader {

    public static Properties loadAndParseConfFile(InputStream inputStream) throws IOException {
        Properties properties = new Properties();
        properties.load(inputStream);
        // load keeps trailing spaces in a value, and trimming here strips them. Keys stay as
        // loaded, and load stores only strings, so the cast holds.
        properties.replaceAll((key, value) -> ((String) value).trim());
        return properties;
    }
}
