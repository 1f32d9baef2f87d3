/*
 * Builds random names as name, underscore, six random characters, then extension, with a null name
 * or extension treated as empty; ("logs", ".txt") gives "logs_" plus six characters plus ".txt".
 */
package org.lorlerix.utils.files;

import org.apache.commons.lang3.RandomStringUtils;

public class UniqueNamesGenerator {

    public static String createUniqueName(String name, String extension) {
        if (name == null) {
            name = "";
        }
        if (extension == null) {
            extension = "";
        }
        String uniqueString = createUniqueString(6);
        return name + "_" + uniqueString + extension;
    }

    public static String createUniqueString(int length) {
        // Characters are drawn from code points 65 up to but not including 91.
        return RandomStringUtils.random(length, 65, 91, false, false);
    }

}
