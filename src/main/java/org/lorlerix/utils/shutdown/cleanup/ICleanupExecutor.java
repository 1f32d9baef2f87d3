/*
 * Single-method callback that CleanupManager invokes once per registration during runCleanup.
 */
package org.lorlerix.utils.shutdown.cleanup;

public interface ICleanupExecutor {
    void executeCleanup();
}
