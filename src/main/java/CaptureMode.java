/**
 * How a project that already exists is handled.
 * REPLACE: replace the existing project
 * NEW: add a 'new_' suffix to the name of the project
 */
public enum CaptureMode {
    /**
     * The -captureMode option lists these as lower-case 'replace' and 'new'.
     */
    REPLACE, NEW
}
