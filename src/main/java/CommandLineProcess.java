/*
 * Starts one external command in a given directory and drains its merged output line by line. Each
 * line is copied to the output file, routed to the module's EUA or FSA log, checked for an error
 * marker and scanned for a progress figure. Progress that is found updates the ModuleDetails
 * shared with the rest of the run and can restart the console manager's timer. The exit code sets
 * isErrorInProcess once the output ends, so that getter only has meaning after executeProcess
 * returns.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lorlerix.utils.OsUtils;

/**
 * Runs one analysis process, saves its output and sorts each line into the module's EUA or FSA
 * logs, following its progress lines.
 */
public class CommandLineProcess {

    /**
     * Any line containing this text anywhere goes to the EUA log; every other line goes to the FSA
     * log.
     */
    private static final String EUA_PREFIX = "[EUA";
    private static final String ERROR = "[ERROR]";
    /**
     * The same form that ModuleDetails.updateProgress shows: "<total>% (<step>% of step)".
     */
    private static final Pattern PROGRESS_PATTERN = Pattern.compile("(\\d{1,3})% \\((\\d{1,3})% of step\\)");
    /**
     * Zero-pads to three digits: 7 becomes "007", and 100 stays "100".
     */
    private static final String PROGRESS_FORMAT = "%03d";

    private String directory;
    private String[] args;
    private File fileToSaveOutput;
    private ModuleDetails moduleDetails;
    private ExecutorConsoleManager executorConsoleManager;
    private boolean errorInProcess = false;

    public CommandLineProcess(String directory, String[] args, File fileToSaveOutput, ModuleDetails moduleDetails,
                              ExecutorConsoleManager executorConsoleManager) {
        this.directory = directory;
        this.args = args;
        this.fileToSaveOutput = fileToSaveOutput;
        this.moduleDetails = moduleDetails;
        this.executorConsoleManager = executorConsoleManager;
    }

    public static boolean isWindows() {
        return OsUtils.isWindows();
    }

    public void executeProcess() throws IOException {
        // Merging stderr into stdout lets one reader see every line in order, and leaves no second
        // pipe to fill up and stall the child.
        ProcessBuilder processBuilder = new ProcessBuilder(args).directory(new File(directory)).redirectErrorStream(true);
        Process process = processBuilder.start();
        boolean errorLines = false;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
             BufferedWriter writer = new BufferedWriter(new FileWriter(fileToSaveOutput))) {
            String line;
            while ((line = reader.readLine()) != null) {
                writer.write(line);
                writer.newLine();
                if (line.contains(EUA_PREFIX)) {
                    moduleDetails.getEuaLogs().add(line);
                } else {
                    moduleDetails.getFsaLogs().add(line);
                }
                if (line.contains(ERROR)) {
                    errorLines = true;
                }
                readProgress(line);
            }
        }
        // Set once after the whole output has been read, so it covers every line.
        moduleDetails.setErrors(errorLines);
        try {
            // The wait comes only after the output is drained; a non-zero exit code counts as
            // failure.
            errorInProcess = process.waitFor() != 0;
        } catch (InterruptedException e) {
            errorInProcess = true;
            // Restores the interrupt flag that waitFor cleared, so callers further up can see it.
            Thread.currentThread().interrupt();
        }
    }

    private void readProgress(String line) {
        Matcher matcher = PROGRESS_PATTERN.matcher(line);
        // find matches anywhere in the line: "... 45% (80% of step)" gives a total of "045" and a
        // step of "080".
        if (matcher.find()) {
            int total = Integer.parseInt(matcher.group(1));
            moduleDetails.setTotalProgress(String.format(PROGRESS_FORMAT, total));
            moduleDetails.setStepProgress(String.format(PROGRESS_FORMAT, Integer.parseInt(matcher.group(2))));
            moduleDetails.updateProgress();
            // Captured before the update so that a move into a new threshold can be detected. The
            // timer restarts only then, and only for ModuleDetailsThreshold modules.
            ProgressThreshold previous = moduleDetails.getProgressThreshold();
            moduleDetails.setProgressThresholdByInteger(total);
            if (previous != moduleDetails.getProgressThreshold() && moduleDetails instanceof ModuleDetailsThreshold) {
                executorConsoleManager.resetTimer();
            }
        }
    }

    public boolean isErrorInProcess() {
        return errorInProcess;
    }
}
