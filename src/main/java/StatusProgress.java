/**
 * Three run stages, declared in order: started, running, completed.
 */
public enum StatusProgress {

    STARTED,
    RUNNING,
    COMPLETED
}
