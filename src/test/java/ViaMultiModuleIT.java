/*
 * Drives ViaMultiModule directly. run builds a command line from the agent jar, the config and any
 * extra options, redirects System.out to a buffer and returns the result of runAllModules;
 * restoreConsole puts the real stream back after each test. example loads a setup.txt from the
 * examples folder with @REPO@ replaced by the repository path, and log reads the single log file
 * ending with a given suffix. The tests cover invalid and duplicate setup entries, the memory
 * options, a one-module EUA notice, and the multi-module scan, analysis and upload flow along with
 * its per-module fallback.
 */
import org.apache.commons.lang3.StringUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Runs of ViaMultiModule as Main joins it, against the built agent stand-in jar.
 */
class ViaMultiModuleIT {

    private static final String REPO = Paths.get("").toAbsolutePath().toString();
    private static final String AGENT = REPO + "/target/multi-module-analyzer-agent-standin.jar";
    private static final String CONFIG = REPO + "/examples/per-module/agent.config";
    /**
     * The real stream is captured when the test instance is created, before run redirects it, so
     * restoreConsole can put it back.
     */
    private final PrintStream console = System.out;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @AfterEach
    void restoreConsole() {
        System.setOut(console);
    }

    private int run(Properties setup, File logs, boolean threshold, String... options) {
        CommandLineArgs args = new CommandLineArgs();
        // The first four slots hold the fixed agent and config options and the test's own options
        // follow them.
        String[] all = new String[options.length + 4];
        System.arraycopy(new String[]{"-fsaJarPath", AGENT, "-c", CONFIG}, 0, all, 0, 4);
        System.arraycopy(options, 0, all, 4, options.length);
        args.parseCommandLine(all);
        // An autoflushing stream makes every line printed during the run visible in the buffer
        // when the assertions read it.
        System.setOut(new PrintStream(output, true));
        return new ViaMultiModule(args, threshold, setup, logs.getPath()).runAllModules();
    }

    private static Properties example(String name) throws Exception {
        Properties setup = new Properties();
        // Setup files hold @REPO@ placeholders, which are replaced with the absolute repository
        // path before the file is parsed as properties.
        setup.load(new StringReader(Files.readString(Paths.get("examples", name, "setup.txt")).replace("@REPO@", REPO)));
        return setup;
    }

    private static String log(File logs, String suffix) throws Exception {
        File[] files = logs.listFiles((dir, name) -> name.endsWith(suffix));
        // Exactly one file must match, so a missing or duplicated log fails with the suffix as the
        // message.
        assertEquals(1, files.length, suffix);
        return Files.readString(files[0].toPath());
    }

    @Test
    void perModuleRun(@TempDir Path dir) throws Exception {
        Properties setup = example("per-module");
        // Module 3 has an empty AppPath, module 4 has no AppPath key at all, and modules 5 and 6
        // share the name twice.
        setup.setProperty("ProjectFolderPath3", REPO + "/examples");
        setup.setProperty("AppPath3", "");
        setup.setProperty("altName3", "blank");
        setup.setProperty("ProjectFolderPath4", REPO + "/examples");
        setup.setProperty("altName4", "noAppPathKey");
        for (int i = 5; i <= 6; i++) {
            setup.setProperty("ProjectFolderPath" + i, REPO + "/examples");
            setup.setProperty("AppPath" + i, CONFIG);
            setup.setProperty("altName" + i, "twice");
        }
        assertEquals(0, run(setup, dir.toFile(), true));
        String console = output.toString();
        assertTrue(console.contains("NOTE: detected invalid or missing entries will not be processed."), console);
        // The blank module still gets a Failure row and exactly one summary line.
        assertTrue(console.contains("program      \t\tSuccess"), console);
        assertTrue(console.contains("blank        \t\tFailure"), console);
        assertEquals(1, StringUtils.countMatches(console, "blank Summary file: "), console);
        assertTrue(console.contains("[INFO] [EUA000] Effective usage analysis of " + REPO + "/target/multi-module-analyzer.jar"), console);
        assertFalse(console.contains("]\t\ttwice"), console);
        // A successful module log ends with the exit line, two blank lines and the finalized
        // marker.
        assertTrue(log(dir.toFile(), "-programLogs.txt").endsWith("Process finished with exit code SUCCESS (0)\n\n\nLogs is finalized"));
        assertTrue(log(dir.toFile(), "-blankLogs.txt").startsWith("Effective Usage Analysis could not run for the following directory"));
        assertFalse(String.join(",", dir.toFile().list()).matches(".*(twice|noAppPathKey).*"));
    }

    @Test
    void memoryOptionsSetTheAgentsHeap(@TempDir Path dir) throws Exception {
        Properties setup = new Properties();
        setup.setProperty("ProjectFolderPath1", REPO + "/examples");
        setup.setProperty("AppPath1", CONFIG);
        setup.setProperty("altName1", "fraction");
        // 5 GB split over two processes gives each agent -Xmx2560m, that is 5 × 1024 / 2 MB.
        assertEquals(0, run(setup, dir.toFile(), false, "-EuaMaxTotalMemAlloc", "5", "-numProcesses", "2"));
        assertTrue(log(dir.toFile(), "-fractionLogs.txt").contains("-Xms256m, -Xmx2560m]"));
        // With the threshold flag false, the console shows Progress output.
        assertTrue(output.toString().contains("Progress"), output.toString());
        setup.setProperty("altName1", "maximize");
        // MAXIMIZE with runInParallel false gives the single agent -Xmx3G.
        assertEquals(0, run(setup, dir.toFile(), false, "-EuaMaxTotalMemAlloc", "MAXIMIZE", "-numProcesses", "2", "-runInParallel", "false"));
        assertTrue(log(dir.toFile(), "-maximizeLogs.txt").contains("-Xmx3G]"));
    }

    @Test
    void oneModuleNoticeGoesToTheConsoleOnly(@TempDir Path dir) throws Exception {
        Properties setup = new Properties();
        setup.setProperty("ProjectFolderPath1", REPO + "/examples");
        setup.setProperty("AppPath1", dir.resolve("gone.jar").toString());
        setup.setProperty("altName1", "gone");
        // With one module, the notice makes run return -100 and no xModuleAnalyzerLog_ file is
        // written, unlike the two-module run in MainIT.
        assertEquals(-100, run(setup, dir.toFile(), true, "-ignoreEuaNotices", "none"));
        assertTrue(output.toString().contains("MODULE(1), gone, [EUA002]"), output.toString());
        assertEquals(0, dir.toFile().list((d, name) -> name.startsWith("xModuleAnalyzerLog_")).length);
    }

    @Test
    void multiModuleRunScansAnalyzesAndUploads(@TempDir Path dir) throws Exception {
        Properties setup = example("multi-module");
        // a module without its artifactId is left out
        setup.setProperty("ProjectFolderPath3", REPO + "/examples/multi-module/tree");
        setup.setProperty("AppPath3", CONFIG);
        // -aggregateModules true takes the scan, analyze and upload path, and the absence of the
        // fallback message shows the scan succeeded.
        assertEquals(0, run(setup, dir.toFile(), true, "-aggregateModules", "true"));
        String console = output.toString();
        assertFalse(console.contains("run each module separately"), console);
        assertTrue(log(dir.toFile(), "-sample-coreLogs.txt").contains("[EUA000]"));
        // The web module's log lists its two dependencies, including the core module itself.
        assertTrue(log(dir.toFile(), "-sample-webLogs.txt").contains("Module sample-web, language \"java\", 2 dependencies [sample-core, gson]"));
        String upload = log(dir.toFile(), "-UploadResult-log.txt");
        // The upload log shows each project's dependencies and a single upload of both projects to
        // the configured product.
        assertTrue(upload.contains("Project sample-core 1.0: 1 dependencies [commons-io]"), upload);
        assertTrue(upload.contains("Uploading 2 projects to product multi-module-analyzer"), upload);
    }

    @Test
    void failedScanFallsBackToThePerModuleFlow(@TempDir Path dir) throws Exception {
        Properties setup = example("multi-module");
        // A missing DependencyManagerFilePath makes the scan fail, so the run falls back to
        // per-module runs and still returns 0.
        setup.setProperty("DependencyManagerFilePath", dir.resolve("missing").toString());
        assertEquals(0, run(setup, dir.toFile(), true, "-aggregateModules", "true"));
        String console = output.toString();
        assertTrue(console.contains("trying to run each module separately"), console);
        assertTrue(console.contains("#1 core Summary file: "), console);
        assertTrue(log(dir.toFile(), "-webLogs.txt").contains("Read 1 files, "));
    }
}
