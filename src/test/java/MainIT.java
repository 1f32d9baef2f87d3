/*
 * Runs the packaged jar with java -jar in a temporary directory. It reads the merged stdout and
 * stderr into output and returns the exit status. The first test works through a table of bad
 * command lines, each with an expected exit code and message. It then checks an empty setup file
 * and confirms that no Lorlerix-Logs folder exists after all of these runs. The second test runs a
 * setup whose second module points at a missing jar. It checks the EUA notice exit code, the
 * summary lines and the log files written.
 */
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Main run as a process, as its user runs it, since it ends with System.exit.
 */
class MainIT {

    private static final String REPO = Paths.get("").toAbsolutePath().toString();
    private static final String AGENT = REPO + "/target/multi-module-analyzer-agent-standin.jar";
    private static final String CONFIG = REPO + "/examples/per-module/agent.config";

    private String output;

    private int run(Path dir, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of("java", "-jar", REPO + "/target/multi-module-analyzer.jar"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot stall on a full pipe while the
        // test waits for it to exit.
        output = new String(process.getInputStream().readAllBytes());
        return process.waitFor();
    }

    @Test
    void checksTheCommandLineBeforeRunning(@TempDir Path dir) throws Exception {
        Path setup = Files.writeString(dir.resolve("setup.txt"), "ProjectFolderPath1=" + REPO + "/examples\nAppPath1=" + CONFIG + "\naltName1=a\n");
        Path empty = Files.createFile(dir.resolve("empty.txt"));
        String missing = "The %s parameter is missing or invalid. Please specify the required value.";
        // Each row holds the expected exit code, a fragment the output must contain, and the
        // options under test.
        Object[][] cases = {
                {1, String.format(missing, "-fsaJarPath"), new String[0]},
                {1, String.format(missing, "-xModulePath"), new String[]{"-fsaJarPath", AGENT, "-c", CONFIG}},
                {1, "the file nothing.config does not exists", new String[]{"-fsaJarPath", AGENT, "-c", "nothing.config"}},
                {1, "bogus is not valid statusDisplay", new String[]{"-statusDisplay", "bogus"}},
                {1, "-numProcesses is not valid", new String[]{"-numProcesses", "9"}},
                {1, "-processMemoryAllocation is not valid", new String[]{"-processMemoryAllocation", "0.5"}},
                {-200, "Process finished with exit code -200", new String[]{"-ignoreEuaNotices", "bogus"}},
                {1, "could not determine the specified logPath", new String[]{"-logPath", dir.resolve("none").toString()}},
                {-200, "are not correspond to each other", new String[]{"-logPath", dir.toString(), "-EuaMaxTotalMemAlloc", "15", "-processMemoryAllocation", "2"}},
        };
        for (Object[] check : cases) {
            String[] options = (String[]) check[2];
            // Rows with no options, or whose options start with -fsaJarPath, run as given. The
            // rest get a valid agent, config and setup file in front, so that only the tested
            // option is wrong.
            String[] args = options.length == 0 || options[0].equals("-fsaJarPath") ? options
                    : concat(new String[]{"-fsaJarPath", AGENT, "-c", CONFIG, "-xModulePath", setup.toString()}, options);
            // The process exit status is seen as an unsigned byte, so the expected code is masked:
            // -200 & 0xff is 56 and 1 stays 1.
            assertEquals((int) check[0] & 0xff, run(dir, args), output);
            assertTrue(output.contains((String) check[1]), output);
        }
        assertEquals(1, run(dir, "-fsaJarPath", AGENT, "-c", CONFIG, "-xModulePath", empty.toString()));
        assertTrue(output.contains("The specified multi-module analysis setup file is empty"), output);
        assertFalse(new File(dir.toFile(), "Lorlerix-Logs").exists());
    }

    @Test
    void euaNoticeEndsWithExitCodeMinus100(@TempDir Path dir) throws Exception {
        Path setup = Files.writeString(dir.resolve("setup.txt"), "ProjectFolderPath1=" + REPO + "/examples\nAppPath1=" + CONFIG
                + "\naltName1=good\nProjectFolderPath2=" + REPO + "/examples\nAppPath2=" + dir.resolve("gone.jar") + "\naltName2=gone\n");
        // With -ignoreEuaNotices none the gone module's EUA002 notice counts, so the run ends with
        // -100, which reads back as 156.
        assertEquals(-100 & 0xff, run(dir, "-fsaJarPath", AGENT, "-c", CONFIG, "-xModulePath", setup.toString(), "-ignoreEuaNotices", "none"));
        assertTrue(output.contains("All non [EUA000] return code:"), output);
        assertTrue(output.contains("): gone, [EUA002]"), output);
        assertTrue(output.endsWith("Process finished with exit code [-100] EUA NOTICE" + System.lineSeparator()), output);
        File logs = dir.resolve("Lorlerix-Logs").toFile();
        // The run writes its own log twice, as one .txt and one .log file, both prefixed
        // xModuleAnalyzerLog_.
        assertEquals(1, logs.list((d, name) -> name.startsWith("xModuleAnalyzerLog_") && name.endsWith(".txt")).length);
        assertEquals(1, logs.list((d, name) -> name.startsWith("xModuleAnalyzerLog_") && name.endsWith(".log")).length);
        // Every per-module log ends with the finalized marker, the failing module's log included.
        for (File log : logs.listFiles((d, name) -> name.endsWith("Logs.txt"))) {
            assertTrue(Files.readString(log.toPath()).endsWith("Logs is finalized"), log.getName());
        }
    }

    /**
     * Returns a new array holding the elements of first followed by those of second.
     */
    private static String[] concat(String[] first, String[] second) {
        List<String> all = new ArrayList<>(Arrays.asList(first));
        all.addAll(Arrays.asList(second));
        return all.toArray(new String[0]);
    }
}
