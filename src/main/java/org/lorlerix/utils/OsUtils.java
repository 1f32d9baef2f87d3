/*
 * Gives the platform line separator and detects a Windows operating system by the name the JVM
 * reports.
 */
package org.lorlerix.utils;

public class OsUtils {

    public static final String NEW_LINE = System.lineSeparator();

    public static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }
}
