/*
 * Builds one property map from the configuration file named by -c and from the proxy options on
 * the same command line. It then stores a WssProxy, made from the resulting proxy values, under
 * PROXY_CONFIG. Problems are collected in getErrors instead of thrown, so callers must check that
 * list after construction.
 */
package org.lorlerix.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.lorlerix.utils.files.PropertiesLoader;
import org.lorlerix.utils.net.WssProxy;

import static org.lorlerix.config.utils.ConfigPropertyKeys.*;

/**
 * Reads the configuration file named by "-c"; the "-proxy.*" options given with it win over the
 * file's proxy values.
 */
public class FSAConfigurationManager {

    public static final String PROXY_CONFIG = "proxyConfig";

    /**
     * An empty list after construction means the file was given and read without error.
     */
    private final List<String> errors = new LinkedList<>();
    private final Map<String, Object> propertiesMap = new HashMap<>();

    public FSAConfigurationManager(String[] args) {
        CommandLineArgs commandLineArgs = new CommandLineArgs();
        commandLineArgs.parseCommandLine(args);
        // With no file, the map holds only the command-line proxy values and the proxy object.
        if (StringUtils.isBlank(commandLineArgs.configFilePath)) {
            errors.add("No configuration file was given (-c)");
        } else {
            try (InputStream inputStream = new FileInputStream(commandLineArgs.configFilePath)) {
                Properties properties = PropertiesLoader.loadAndParseConfFile(inputStream);
                properties.forEach((key, value) -> propertiesMap.put((String) key, value));
            } catch (IOException e) {
                errors.add("Error reading the configuration file " + commandLineArgs.configFilePath + ": " + e.getMessage());
            }
        }
        Map<String, Object> commandLineValues = commandLineArgs.getValuesAsMap();
        // A non-blank option replaces the file's value: proxy.port 8080 in the file with
        // -proxy.port 3128 gives 3128. A blank or missing option leaves the file's value in place.
        for (String key : new String[]{PROXY_HOST_PROPERTY_KEY, PROXY_PORT_PROPERTY_KEY, PROXY_USER_PROPERTY_KEY, PROXY_PASS_PROPERTY_KEY}) {
            if (StringUtils.isNotBlank((String) commandLineValues.get(key))) {
                propertiesMap.put(key, commandLineValues.get(key));
            }
        }
        // Built in every case, with null parts for any value found in neither source.
        propertiesMap.put(PROXY_CONFIG, new WssProxy(getPropertyAsString(PROXY_HOST_PROPERTY_KEY), getPropertyAsString(PROXY_PORT_PROPERTY_KEY),
                getPropertyAsString(PROXY_USER_PROPERTY_KEY), getPropertyAsString(PROXY_PASS_PROPERTY_KEY)));
    }

    public List<String> getErrors() {
        return errors;
    }

    public String getPropertyAsString(String key) {
        Object value = propertiesMap.get(key);
        // Returns each value in its string form, or null for a missing key.
        return value == null ? null : value.toString();
    }

    public Map<String, Object> getPropertiesMap() {
        return propertiesMap;
    }
}
