/*
 * Checks EuaUtils' checks before analysis: whether jdeps is on the PATH and which application
 * paths count as valid. It also checks language detection from file extensions, ViaLanguage name
 * lookup, and the names and order of EuaOfflineMode values.
 */
package org.lorlerix.utils.eua;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

class EuaUtilsTest {

    @Test
    void checksTheAnalysisPrerequisites(@TempDir Path folder) throws IOException {
        // The expected answer is worked out independently by looking in every PATH directory for
        // an executable named jdeps.
        boolean jdepsOnPath = Stream.of(System.getenv("PATH").split(File.pathSeparator))
                .anyMatch(dir -> Files.isExecutable(Paths.get(dir, "jdeps")));
        assertEquals(jdepsOnPath, EuaUtils.isJdepsFound());

        String jar = Files.createFile(folder.resolve("app.jar")).toString();
        String dll = Files.createFile(folder.resolve("app.dll")).toString();
        String[] all = {".jar", ".dll", ".c"};
        String[] enabled = {".jar", ".c"};
        // app.jar exists and ".jar" is both known and enabled, so the set is valid even though
        // app.dll alone would not be, as the next line shows.
        assertTrue(EuaUtils.isAppPathsForEUAValid(Set.of(dll, jar), all, enabled));
        assertFalse(EuaUtils.isAppPathsForEUAValid(Set.of(dll), all, enabled));
        // A missing file and a plain word make the set invalid.
        assertFalse(EuaUtils.isAppPathsForEUAValid(Set.of(folder.resolve("missing.jar").toString(), "defaultKey"), all, enabled));
        // ".jar" is not in the known-extension list here, so an existing jar does not count.
        assertFalse(EuaUtils.isAppPathsForEUAValid(Set.of(folder.resolve("app.jar").toString()), new String[]{".war"}, enabled));

        // With a jar and a ".c" path, C is detected.
        assertEquals(ViaLanguage.C, EuaUtils.detectViaLanguageFromAppPath(List.of(jar, "src/main.c")));
        // "main.C" is not detected, so extension matching is case-sensitive, and the jar alone
        // gives no language.
        assertNull(EuaUtils.detectViaLanguageFromAppPath(List.of(jar, "main.C")));
        // Lookup by name accepts "Java" in mixed case, while "maven" is not a ViaLanguage.
        assertEquals(ViaLanguage.JAVA, ViaLanguage.getViaLanguage("Java"));
        assertNull(ViaLanguage.getViaLanguage("maven"));
        // The enum's declaration order and toString give "dep,vul,res,upl".
        assertEquals("dep,vul,res,upl", String.join(",", Stream.of(EuaOfflineMode.values()).map(String::valueOf).toArray(String[]::new)));
    }
}
