/*
 * Static precondition checks for Effective Usage Analysis: whether jdeps can be launched, whether
 * the app paths name existing files with recognised and enabled extensions, and which ViaLanguage
 * an app path implies. Problems are logged as errors and reported to the caller as false or null
 * rather than thrown. No state is shared beyond the logger.
 */
package org.lorlerix.utils.eua;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.lorlerix.utils.OsUtils;
import org.lorlerix.utils.command.Command;

public class EuaUtils {

    private final static Logger logger = LoggerFactory.getLogger(EuaUtils.class);

    private static final String JDEPS = "jdeps";
    private static final String EUA_DESCRIPTION = "Effective Usage Analysis will not run if";
    private static final String DEFAULT_KEY = "defaultKey";

    public static boolean isJdepsFound() {
        // On Windows the executable name becomes "jdeps.exe".
        String command = OsUtils.isWindows() ? (JDEPS + ".exe") : JDEPS;
        Command cmd = new Command(".", command, "-version");
        // Presence is taken to be the result of running "jdeps -version" from the current
        // directory.
        boolean found = cmd.execute();
        if (!found) {
            logger.error("{} Jdeps is not installed. Verify that it is installed", EUA_DESCRIPTION);
        }
        return found;
    }

    public static boolean isAppPathsForEUAValid(Set<String> keySet, String[] allExtensions, String[] enabledExtensions) {
        // Becomes true once any single key passes every check, and later failing keys only log
        // without resetting it; an empty set, or one holding only defaultKey, returns false.
        boolean success = false;
        for (String key : keySet) {
            // The defaultKey entry is neither validated nor counted toward success.
            if (!key.equals(DEFAULT_KEY)) {
                File file = new File(key);
                if (file.exists() && file.isFile()) {
                    // allExtensions is tested first, so an unknown extension logs the
                    // invalid-target message instead of the disabled-resolver one.
                    if (!isValidExtension(file, allExtensions)) {
                        logger.error("Effective Usage Analysis will not run if the system cannot locate a valid analysis target. Check that the -appPath parameter specifies a path to a valid file: {}", file.getName());
                    } else if (!isValidExtension(file, enabledExtensions)) {
                        logger.error("Effective Usage Analysis will run only if the resolver associated to the file {} is enabled", file.getName());
                    } else {
                        success = true;
                    }
                } else {
                    logger.error("Effective Usage Analysis will not run if the -appPath parameter references an invalid file path. Check that the -appPath parameter specifies a valid path");
                }
            }
        }
        return success;
    }

    public static boolean isValidExtension(File file, String[] euaExtensions) {
        String fileName = file.getName();
        // Suffix test on the bare file name, case-sensitive: "app.jar" matches ".jar" but
        // "APP.JAR" does not; an empty extension array gives false.
        return Arrays.stream(euaExtensions).anyMatch(fileName::endsWith);
    }

    /**
     * Returns the first non-null detection in the collection's iteration order, or null if no path
     * matches.
     */
    public static ViaLanguage detectViaLanguageFromAppPath(Collection<String> appPaths) {
        for (String appPath : appPaths) {
            ViaLanguage viaLanguage = detectViaLanguageFromAppPath(appPath);
            if (viaLanguage != null) {
                return viaLanguage;
            }
        }
        return null;
    }

    public static ViaLanguage detectViaLanguageFromAppPath(String appPath) {
        // Only a ".c" suffix is recognised; every other path yields null.
        if (appPath.endsWith(".c")) {
            return ViaLanguage.C;
        }
        return null;
    }
}
