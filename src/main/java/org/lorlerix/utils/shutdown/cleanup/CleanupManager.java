/*
 * Keeps a process-wide, lock-guarded list of cleanup executors and runs each one, in the order
 * added, when runCleanup is called.
 */
package org.lorlerix.utils.shutdown.cleanup;

import java.util.LinkedList;
import java.util.List;

public class CleanupManager {
    private static final Object lock = new Object();
    private static List<ICleanupExecutor> cleaners = new LinkedList<>();

    public static void addCleaner(ICleanupExecutor cleaner) {
        synchronized (lock) {
            // Duplicates are not filtered, so registering one cleaner twice makes it run twice.
            cleaners.add(cleaner);
        }
    }

    public static void runCleanup() {
        // iterate over a snapshot so concurrent additions don't break the loop
        List<ICleanupExecutor> snapshot;
        synchronized (lock) {
            snapshot = new LinkedList<>(cleaners);
        }
        for (ICleanupExecutor cleaner : snapshot) {
            cleaner.executeCleanup();
        }
    }
}
