/*
 * Checks TempFolders naming and the cleanup that CleanupManager.runCleanup performs. Folders made
 * with a fixed UNIQUE_* name sit directly under the temp root, and extra folders registered
 * elsewhere are deleted too. While a folder is marked as saved, only the UNIQUE_* and extra
 * folders are removed and the root stays. With nothing saved, the whole temp root is removed.
 */
package org.lorlerix.utils.files;

import org.junit.jupiter.api.Test;
import org.lorlerix.utils.shutdown.cleanup.CleanupManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class TempFoldersTest {

    @Test
    void cleanupDeletesTheUniqueFoldersOrTheWholeTempRoot() throws Exception {
        TempFolders tempFolders = TempFolders.getInstance();
        // The unique Docker folder name is "Docker_" followed by six capital letters.
        assertTrue(new File(TempFolders.UNIQUE_DOCKER_TEMP_FOLDER).getName().matches("Docker_[A-Z]{6}"));
        // A null prefix leaves just the underscore, the six letters and the suffix.
        assertTrue(UniqueNamesGenerator.createUniqueName(null, ".txt").matches("_[A-Z]{6}\\.txt"));
        // With false, the given UNIQUE_* name is used as it is under the temp root, as the next
        // lines confirm.
        File docker = new File(new FilesUtils().createTmpFolder(false, TempFolders.UNIQUE_DOCKER_TEMP_FOLDER));
        File npm = new File(new FilesUtils().createTmpFolder(false, TempFolders.UNIQUE_NPM_FOLDER));
        // With true the requested name is made unique, so the folder is not called "custom".
        File custom = new File(new FilesUtils().createTmpFolder(true, "custom"));
        File extra = Files.createTempDirectory("extra").toFile();
        assertEquals(new File(tempFolders.getTempFolder()), docker.getParentFile());
        assertNotEquals("custom", custom.getName());
        // extra lies outside the temp root and is deleted only because it is registered here.
        tempFolders.addFolderForDeletion(extra.getPath());

        // a saved folder keeps the root: only the UNIQUE_* folders and the extra folders go, the saved one stays
        tempFolders.setFoldersToSaveFromDeletion(new ArrayList<>(List.of(TempFolders.UNIQUE_NPM_FOLDER.toLowerCase())));
        CleanupManager.runCleanup();
        // The expected results are in the order docker, npm, custom, extra. custom survives
        // because it is not a UNIQUE_* folder and the root is kept.
        assertEquals(List.of(false, true, true, false), List.of(docker.exists(), npm.exists(), custom.exists(), extra.exists()));

        tempFolders.setFoldersToSaveFromDeletion(new ArrayList<>());
        // With no saved folders the second run removes the temp root and everything left in it.
        CleanupManager.runCleanup();
        assertFalse(new File(tempFolders.getTempFolder()).exists());
    }
}
