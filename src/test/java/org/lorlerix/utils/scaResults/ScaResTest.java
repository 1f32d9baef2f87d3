/*
 * Checks ScaRes, a shared store of per-path results reached through getInstance. Project results,
 * skips, command failures, tags and success or failure counts are added to it. They are written as
 * JSON to the file that the MEND_SCA_RESULTS_FILE system property names, and read back by
 * initResults. After each test the property is cleared and initResults runs again, so neither test
 * sees the other's file or results, whatever order they run in.
 */
package org.lorlerix.utils.scaResults;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorlerix.utils.scaResults.dto.CmdRes;
import org.lorlerix.utils.scaResults.dto.ScaResObjDTO;
import org.lorlerix.utils.scaResults.enums.LevelEnum;
import org.lorlerix.utils.scaResults.enums.ResTypeEnum;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class ScaResTest {

    private static final String FILE = "MEND_SCA_RESULTS_FILE";

    @AfterEach
    void reset() {
        System.clearProperty(FILE);
        ScaRes.initResults();
    }

    @Test
    void resultsAreStoredAndLoadedBack(@TempDir Path folder) throws Exception {
        // The out folder does not exist in a fresh temporary folder, so the isStored assertion
        // below also shows that storeResults creates the missing parent folder.
        Path file = folder.resolve("out/results.json");
        System.setProperty(FILE, file.toString());
        ScaRes.initResults();
        ScaRes res = ScaRes.getInstance();
        res.addProjRes("/p/pom.xml", "maven", LevelEnum.ERROR, ResTypeEnum.CMD_EXECUTE, "resolution failed", true);
        res.addSkippedRes("/p/package.json", "npm", "no lock file");
        // The failure becomes the second result of /p/package.json, after the skip. Its message is
        // built from the command and the error lines, its level is WARN, its tool is UA, and the
        // exit code 3 is stored in extra as the string "3".
        res.addCmdFailure(new CmdRes("npm", "/p/package.json"), "npm ls", "boom", "", ResTypeEnum.CMD_EXECUTE, 3);
        res.addTag("maven", "v3");
        // One true and two false calls give success and failure totals of 1 and 2 under the
        // RESOLUTION key.
        res.addToTotalMap(true);
        res.addToTotalMap(false);
        res.addToTotalMap(false);
        res.storeResults();
        assertTrue(res.isStored());

        // The property is still set, so this call reloads the results from the file just written.
        ScaRes.initResults();
        ScaRes loaded = ScaRes.getInstance();
        ScaResObjDTO failure = loaded.resOfPath("/p/package.json").get(1);
        assertEquals(List.of("Failed to execute command: npm ls\nError lines:\nboom", "WARN", "3", "UA"),
                List.of(failure.getResMsg(), failure.getLevel(), failure.getExtra().get("exitCode"), failure.getTool()));
        // The skip gives a success result. The pom.xml result is not a success, although true was
        // passed as its last argument.
        assertTrue(loaded.resOfPath("/p/package.json").get(0).isSuccess());
        assertFalse(loaded.resOfPath("/p/pom.xml").get(0).isSuccess());
        assertEquals(Map.of("maven", List.of("v3")), loaded.resObjects.getTags());
        assertEquals(List.of(Map.of("RESOLUTION", 1), Map.of("RESOLUTION", 2)), List.of(loaded.resObjects.getTotalSuccess(), loaded.resObjects.getTotalFail()));

        // A file that is not valid JSON leaves the store without results, so resOfPath gives null
        // rather than throwing.
        Files.writeString(file, "{not json");
        ScaRes.initResults();
        assertNull(ScaRes.getInstance().resOfPath("/p/pom.xml"));
    }

    @Test
    void equalResultsAndTagsAreKeptOnceAndMessagesAreLimited() {
        ScaRes res = ScaRes.getInstance();
        // 500 characters go in. The stored message is cut to 397 characters plus "...", 400 in
        // all.
        String longMessage = "x".repeat(500);
        res.addProjRes("/p/pom.xml", "maven", LevelEnum.ERROR, ResTypeEnum.CMD_EXECUTE, longMessage, false);
        res.addProjRes("/p/pom.xml", "maven", LevelEnum.ERROR, ResTypeEnum.CMD_EXECUTE, longMessage, false);
        // The first two calls are equal and kept once. This one differs only in its last argument,
        // so the path ends with 2 results.
        res.addProjRes("/p/pom.xml", "maven", LevelEnum.ERROR, ResTypeEnum.CMD_EXECUTE, longMessage, true);
        // For a timeout the message names only the command. With exit code 0, as here, extra stays
        // empty.
        res.addCmdFailure(new CmdRes("npm", "/p/package.json"), "npm ls", "", "", ResTypeEnum.CMD_TIMEOUT, 0);
        res.addTag("maven", "v3");
        // A repeated tag is kept once, and tags keep the order in which they were added.
        res.addTag("maven", "v3");
        res.addTag("maven", "wrapper");

        assertEquals(2, res.resOfPath("/p/pom.xml").size());
        assertEquals("x".repeat(397) + "...", res.resOfPath("/p/pom.xml").get(0).getResMsg());
        ScaResObjDTO timeout = res.resOfPath("/p/package.json").get(0);
        assertEquals("npm ls has reached the time limit", timeout.getResMsg());
        assertTrue(timeout.getExtra().isEmpty());
        assertEquals(List.of("v3", "wrapper"), res.resObjects.getTags().get("maven"));
        // No results file property is set in this test, and isStored stays false after
        // storeResults.
        res.storeResults();
        assertFalse(res.isStored());
    }
}
