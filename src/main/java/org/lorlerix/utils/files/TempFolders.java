/*
 * Keeps one temporary directory per run under the Java temp directory, falling back to a
 * "lorlerix" directory relative to the working directory. It deletes that directory when
 * CleanupManager runs its cleaners. Subfolder names are static constants with random suffixes.
 * Deletion removes the whole temp folder when no folders are marked to keep. When some are marked,
 * or the whole deletion throws, it finds every UNIQUE_-prefixed String field by reflection and
 * deletes each subfolder. Any path containing a kept name is skipped. Folders registered through
 * addFolderForDeletion are deleted after the rest.
 */
package org.lorlerix.utils.files;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.RandomStringUtils;
import org.slf4j.Logger;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.shutdown.cleanup.CleanupManager;
import org.lorlerix.utils.shutdown.cleanup.ICleanupExecutor;

public class TempFolders implements ICleanupExecutor {

    /**
     * Declared before tempFolder on purpose: instance fields start in source order, and
     * createTempFolder logs through this logger.
     */
    private final Logger logger = LoggerFactory.getLogger(TempFolders.class);

    private static TempFolders instance;
    /**
     * Entries are matched as case-insensitive substrings of the path being deleted.
     */
    private List<String> foldersToSaveFromDeletion = new LinkedList<>();
    private List<String> additionalFoldersToDelete = new LinkedList<>();
    /**
     * Set when the singleton is built, which happens after the static names below are set.
     */
    private String tempFolder = createTempFolder();

    public final static String JAVA_TEMP_DIR = System.getProperty("java.io.tmpdir");
    /**
     * Fields whose names start with this prefix are the ones deleteTempFolders finds by
     * reflection. This field's own name, "UNIQUE", lacks the underscore and is left out.
     */
    private static final String UNIQUE = "UNIQUE_";
    /**
     * Each name is the given prefix, an underscore and six random characters, for example
     * "logback_" followed by six characters.
     */
    public final static String UNIQUE_LOGBACK_TEMP_FOLDER = UniqueNamesGenerator.createUniqueName("logback", "");
    public final static String UNIQUE_EUA_TEMP_FOLDER = UniqueNamesGenerator.createUniqueName("eua", "");
    public final static String UNIQUE_HTML_TEMP_FOLDER = UniqueNamesGenerator.createUniqueName("html", "");
    public final static String UNIQUE_GRADLE_TEMP_FOLDER = UniqueNamesGenerator.createUniqueName("gradle", "");
    public final static String UNIQUE_DOTNET_TEMP_FOLDER = UniqueNamesGenerator.createUniqueName("dotnet", "");
    public final static String UNIQUE_PYTHON_TEMP_FOLDER = UniqueNamesGenerator.createUniqueName("python", "");
    public final static String UNIQUE_DOCKER_TEMP_FOLDER = UniqueNamesGenerator.createUniqueName("Docker", "");
    public final static String UNIQUE_SCM_TEMP_FOLDER = UniqueNamesGenerator.createUniqueName("ScmCon", "");
    public final static String UNIQUE_SBT_TEMP_FOLDER = UniqueNamesGenerator.createUniqueName("sbt", "");
    public final static String UNIQUE_ARCHIVE_EXTRACTOR_TEMP_FOLDER = UniqueNamesGenerator.createUniqueName("archiveExtraction", "");
    public final static String UNIQUE_AWS_LAMBDA_FOLDER = UniqueNamesGenerator.createUniqueName("awsLambda", "");
    public final static String UNIQUE_ACR_TEMP_FOLDER = UniqueNamesGenerator.createUniqueName("acr", "");
    public final static String UNIQUE_GO_IMPORTS_PARSER_FOLDER = UniqueNamesGenerator.createUniqueName("goimports", "");
    public final static String UNIQUE_R_FOLDER = UniqueNamesGenerator.createUniqueName("R", "");
    public final static String UNIQUE_NPM_FOLDER = UniqueNamesGenerator.createUniqueName("NPM", "");
    public final static String UNIQUE_CONDA_FOLDER = UniqueNamesGenerator.createUniqueName("CONDA", "");
    public final static String UNIQUE_GCR_TEMP_FOLDER = UniqueNamesGenerator.createUniqueName("gcr", "");
    public final static String UNIQUE_CMD = UniqueNamesGenerator.createUniqueName("cmd", "");
    public final static String UNIQUE_DOWNLOAD_RESOURCES_FOLDER = UniqueNamesGenerator.createUniqueName("downloadResource", "");
    public final static String UNIQUE_ARTIFACTORY_DOCKER_TEMP_FOLDER = UniqueNamesGenerator.createUniqueName("dockerArtifactory", "");
    /**
     * Timestamp to the second, then six random characters with code points 65 through 90, since
     * the upper bound 91 is exclusive.
     */
    public final static String UA_TEMP_DIR =
            "ws-ua_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" +
                    RandomStringUtils.random(6, 65, 91, false, false);

    private TempFolders() {}

    private String createTempFolder() {
        Path javaTempDir = Paths.get(JAVA_TEMP_DIR, UA_TEMP_DIR);
        File javaTempDirFile = javaTempDir.toFile();
        // mkdirs returns false when the directory already exists, so an existing directory also
        // leads to the fallback. The permission checks run only after mkdirs succeeds.
        if (!javaTempDirFile.mkdirs() ||
                !Files.isReadable(javaTempDir) ||
                !Files.isWritable(javaTempDir) ||
                !Files.isExecutable(javaTempDir)) {
            logger.warn("UA does not have permissions to temp directory {}", javaTempDir);
            FilesUtils.deleteDirectoryOrFile(javaTempDirFile);
            // A relative File, so the fallback lives under the current working directory, and the
            // absolute path is what gets returned.
            javaTempDirFile = new File("lorlerix", UA_TEMP_DIR);
            javaTempDirFile.mkdirs();
            logger.warn("All temporary files will now be written to {}", javaTempDirFile.getAbsolutePath());
        }
        return javaTempDirFile.getAbsolutePath();
    }

    /**
     * The cleaner is registered only when the instance is first created, so executeCleanup is
     * queued once.
     */
    public static TempFolders getInstance() {
        if (instance == null) {
            instance = new TempFolders();
            CleanupManager.addCleaner(instance);
        }
        return instance;
    }

    public String getTempFolder() {
        return tempFolder;
    }

    /**
     * Delete all temporary folders
     */
    public void deleteTempFolders() {
        Field[] allFields = TempFolders.class.getDeclaredFields();
        Class<String> types = String.class;
        boolean deletionSuccessful = false;
        // Deleting the whole folder would remove kept subfolders too, so it is tried only when
        // nothing is to be kept.
        if (foldersToSaveFromDeletion.isEmpty()) {
            try {
                deleteTempFoldersHelper(tempFolder);
                deletionSuccessful = true;
            } catch (Throwable ex) {
                logger.debug("Error deleting main temp folder: {}", ex.getMessage());
            }
        } 
        // Reached when folders are to be kept or whole deletion threw; each subfolder goes through
        // the helper so kept ones survive.
        if (!deletionSuccessful) {
            for (Field currentField : allFields) {
                try {
                    if (currentField.getName().startsWith(UNIQUE) && currentField.getType().equals(types)) {
                        // For a static field the object argument of Field.get is ignored, so
                        // passing the Class value still reads the constant.
                        String fieldValue = (String) currentField.get(types);
                        deleteTempFoldersHelper(Paths.get(tempFolder, fieldValue).toString());
                    }
                } catch (Throwable ex) {
                    logger.debug("Error deleting temp folders: {}", ex.getMessage());
                }
            }
        }
        // These run in every case and sit outside any try, so a failure here propagates to the
        // caller.
        for (String folder : additionalFoldersToDelete) {
            deleteTempFoldersHelper(folder);
        }
    }

    /**
     * Delete a specific folder, unless it matches one of the folders to save from deletion
     * @param path the folder to delete
     */
    public void deleteTempFoldersHelper(String path) {
        if (path != null && !path.isEmpty()) {
            // With "python" kept, any path containing "python", for example the python subfolder,
            // returns untouched.
            Optional<String> folderToSave = foldersToSaveFromDeletion.stream().filter(folder -> path.toLowerCase().contains(folder.toLowerCase())).findAny();
            if (folderToSave.isPresent()) {
                return;
            } else {
                File file = new File(path);
                if (file.exists()) {
                    FilesUtils.deleteDirectoryOrFile(file);
                }
            }
        }
    }

    /**
     * Replaces the list reference, so later changes to the caller's list affect deletion.
     */
    public void setFoldersToSaveFromDeletion(List<String> foldersToSaveFromDeletion) {
        this.foldersToSaveFromDeletion = foldersToSaveFromDeletion;
    }

    public void addFolderForDeletion(String folderPath) {
        additionalFoldersToDelete.add(folderPath);
    }

    @Override
    public void executeCleanup() {
        deleteTempFolders();
    }
}
