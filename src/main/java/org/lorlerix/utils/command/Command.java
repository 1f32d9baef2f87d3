/*
 * Starts an external program in a given working directory, merges its error stream into its output
 * and discards both, then reports success only when it exits with code 0.
 */
package org.lorlerix.utils.command;

import java.io.File;

import org.slf4j.Logger;
import org.lorlerix.utils.logger.LoggerFactory;

/**
 * Runs a command in a directory, its output discarded.
 */
public class Command {

    private static final Logger logger = LoggerFactory.getLogger(Command.class);

    private final String directory;
    private final String[] command;

    public Command(String directory, String... command) {
        this.directory = directory;
        this.command = command;
    }

    /**
     * True when the command started and exited with 0.
     */
    public boolean execute() {
        try {
            Process process = new ProcessBuilder(command).directory(new File(directory))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // waitFor blocks until the process ends, so execute returns only after the command has
            // finished, and any nonzero exit code gives false.
            return process.waitFor() == 0;
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here for callers to see; the method then returns false.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Start failures, such as a missing program or directory, end here and are logged only
            // at debug level before false is returned.
            logger.debug("Failed to execute command '{}': {}", String.join(" ", command), e.getMessage());
        }
        return false;
    }
}
