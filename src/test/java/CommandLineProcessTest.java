/*
 * Tests CommandLineProcess, which runs a command, writes all of its output lines, stdout and
 * stderr alike, to a file and sorts each line into a ModuleDetails. The run helper builds one
 * module and a ConsoleOutputThreshold table, and starts and finishes an ExecutorConsoleManager
 * before the process runs. It then runs a shell script and checks the process error flag. The
 * tests cover how lines split into EUA and FSA logs and how a percentage in a line sets the
 * module's progress text and threshold. They also check that crossing a threshold prints the
 * redrawn table and that a command that cannot start throws IOException.
 */
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CommandLineProcessTest {

    private ModuleDetails run(Path dir, String script, boolean failed) throws IOException {
        ModuleDetails module = new ModuleDetails(dir.toString(), "app", "module", dir.resolve("module.txt").toString(), 1);
        File output = dir.resolve("output.txt").toFile();
        // A refresher that an earlier step stopped, as the upload step gets it: plain rows never reset it.
        ConsoleOutputThreshold table = new ConsoleOutputThreshold(List.of(module), "");
        table.run();
        ExecutorConsoleManager stopped = new ExecutorConsoleManager(table, 600);
        stopped.execute();
        stopped.finish();
        CommandLineProcess process = new CommandLineProcess(dir.toString(), new String[]{"sh", "-c", script}, output, module, stopped);
        process.executeProcess();
        assertEquals(failed, process.isErrorInProcess());
        return module;
    }

    @Test
    void sortsLinesAndReadsProgress(@TempDir Path dir) throws IOException {
        // The [WARN] [EUA002] line goes only to the EUA logs, while the progress line and the
        // stderr error go to the FSA logs; exit 3 marks the run as failed.
        ModuleDetails module = run(dir, "echo 'Reading: 40% (80% of step)'; echo '[WARN] [EUA002] gone'; echo '[ERROR] bad' >&2; exit 3", true);
        assertEquals(List.of("[WARN] [EUA002] gone"), module.getEuaLogs());
        assertEquals(List.of("Reading: 40% (80% of step)", "[ERROR] bad"), module.getFsaLogs());
        assertEquals(List.of("Reading: 40% (80% of step)", "[WARN] [EUA002] gone", "[ERROR] bad"), Files.readAllLines(dir.resolve("output.txt")));
        // Both percentages are zero-padded to three digits, so 40 and 80 become 040 and 080 and
        // the progress text keeps a fixed width.
        assertEquals("040% (080% of step)", module.getProgress());
        // 40 rounds down to the TWENTY_FIVE threshold, the same rounding StatusDisplayTest shows
        // when 60 gives FIFTY.
        assertEquals(ProgressThreshold.TWENTY_FIVE, module.getProgressThreshold());
        assertTrue(module.isErrors());

        // A second run with exit 0 and no error line leaves isErrors false, and 100 percent
        // reaches ONE_HUNDRED.
        module = run(dir, "echo 'done 100% (100% of step)'", false);
        assertFalse(module.isErrors());
        assertEquals(ProgressThreshold.ONE_HUNDRED, module.getProgressThreshold());
        assertTrue(module.getProgress().startsWith("100% "));
    }

    @Test
    void crossingAThresholdRedrawsTheThresholdTable(@TempDir Path dir) throws Exception {
        ModuleDetails module = new ModuleDetailsThreshold(dir.toString(), "app", "module", dir.resolve("module.txt").toString(), 1);
        ConsoleOutputThreshold table = new ConsoleOutputThreshold(List.of(module), "");
        table.run();
        ExecutorConsoleManager manager = new ExecutorConsoleManager(table, 600);
        manager.execute();
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is swapped for an autoflushing buffer so the redraw can be read, and it is
        // restored in finally before the manager is finished.
        System.setOut(new PrintStream(out, true));
        try {
            // 30 percent takes this ModuleDetailsThreshold module past the 25 threshold, which is
            // what should make the table redraw.
            new CommandLineProcess(dir.toString(), new String[]{"echo", "30% (60% of step)"}, dir.resolve("output.txt").toFile(),
                    module, manager).executeProcess();
            // The redraw happens on another thread, so the test polls up to 50 times at 100 ms,
            // about five seconds, for the line counting one module at 25%.
            for (int i = 0; i < 50 && !out.toString().contains("25%: 1"); i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setOut(console);
            manager.finish();
        }
        assertTrue(out.toString().contains("25%: 1"), out.toString());
    }

    @Test
    void aProcessThatCannotStartThrows(@TempDir Path dir) {
        ModuleDetails module = new ModuleDetails(dir.toString(), "app", "module", dir.resolve("module.txt").toString(), 1);
        CommandLineProcess process = new CommandLineProcess(dir.toString(), new String[]{dir.resolve("missing").toString()},
                dir.resolve("output.txt").toFile(), module, null);
        // A path to a file that does not exist cannot be started, so executeProcess throws
        // IOException instead of setting the error flag.
        assertThrows(IOException.class, process::executeProcess);
    }
}
