/*
 * Holds the command-line options as fields that JCommander fills in parseCommandLine; each field
 * is null when its option is absent. getValuesAsMap turns them back into a map keyed by option
 * name without the leading dash. That lines the proxy options up with the configuration file's
 * proxy keys.
 */
package org.lorlerix.config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;

/**
 * The command-line options shared by the programs that read a configuration file.
 */
public class CommandLineArgs {

    @Parameter(names = "-c", description = "path to the configuration file")
    protected String configFilePath = null;

    @Parameter(names = "-viaDebug", description = "debug mode of the effective usage analysis")
    protected String viaDebug = null;

    @Parameter(names = "-xModulePath", description = "path to the multi-module analysis setup file")
    protected String xModulePath = null;

    @Parameter(names = "-userKey", description = "user key")
    protected String userKey = null;

    @Parameter(names = "-apiKey", description = "organization token")
    protected String apiKey = null;

    @Parameter(names = "-proxy.host", description = "proxy host")
    protected String proxyHost = null;

    @Parameter(names = "-proxy.port", description = "proxy port")
    protected String proxyPort = null;

    @Parameter(names = "-proxy.user", description = "proxy user")
    protected String proxyUser = null;

    @Parameter(names = "-proxy.pass", description = "proxy password")
    protected String proxyPass = null;

    /**
     * Fills this object's fields in place; JCommander throws on options it does not know.
     */
    public void parseCommandLine(String[] args) {
        JCommander.newBuilder().addObject(this).build().parse(args);
    }

    /**
     * Each option of this class keyed by its name without the dash, e.g. "proxy.host".
     */
    public Map<String, Object> getValuesAsMap() {
        Map<String, Object> values = new HashMap<>();
        // Reads only the fields declared here, not those of any subclass, even when called on a
        // subclass object. As the declaring class, it can read their protected values without
        // setAccessible.
        for (Field field : CommandLineArgs.class.getDeclaredFields()) {
            Parameter parameter = field.getAnnotation(Parameter.class);
            if (parameter != null) {
                try {
                    // Only the first name counts, and its first character is cut: "-proxy.host"
                    // becomes "proxy.host", and "-c" becomes "c". Absent options are stored as
                    // null.
                    values.put(parameter.names()[0].substring(1), field.get(this));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }
}
