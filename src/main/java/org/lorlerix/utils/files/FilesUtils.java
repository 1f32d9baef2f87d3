package org.lorlerix.utils.files;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.Set;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.lorlerix.utils.logger.LoggerFactory;

public class FilesUtils {

    private static final Logger logger = LoggerFactory.getLogger(FilesUtils.class);

    /**
     * True when one of the matchers matches the path; a null or empty set excludes nothing.
     */
    public static boolean checkIfExcluded(Path path, Set<PathMatcher> excludeMatchers) {
        return excludeMatchers != null && excludeMatchers.stream().anyMatch(matcher -> matcher.matches(path));
    }

    public static void deleteDirectoryOrFile(File file) {
        try {
            // forceDelete also removes a directory with its contents. Any failure is only logged
            // at debug level, so the caller cannot tell whether the delete happened.
            FileUtils.forceDelete(file);
        } catch (Exception e) {
            logger.debug("Failed to delete {}: {}", file.getAbsolutePath(), e.getMessage());
        }
    }

    /**
     * Makes the folder under the run's temp root, its name made unique first when asked, and
     * returns its path; null when it cannot be made.
     */
    public String createTmpFolder(boolean addUniqueSuffix, String folderName) {
        String name = addUniqueSuffix ? UniqueNamesGenerator.createUniqueName(folderName, "") : folderName;
        File folder = new File(TempFolders.getInstance().getTempFolder(), name);
        // An existing directory is reused as it is. mkdirs also makes any missing parents, the
        // temp root among them.
        if (folder.isDirectory() || folder.mkdirs()) {
            return folder.getAbsolutePath();
        }
        logger.error("Failed to create temp folder {}", folder.getAbsolutePath());
        return null;
    }

    /**
     * Reads the JSON file into the class; null when it cannot be read.
     */
    public static <T> T mapFileToClass(File file, Class<T> clazz) {
        try {
            // A new ObjectMapper is made on each call. A missing file, malformed JSON or a
            // property the class lacks all end in null.
            return new ObjectMapper().readValue(file, clazz);
        } catch (Exception e) {
            logger.debug("Failed to read {}: {}", file.getAbsolutePath(), e.getMessage());
            return null;
        }
    }
}
