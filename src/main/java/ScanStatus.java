/**
 * States of a module scan, each printed as a display label. The "( * )" labels mark the
 * with-errors variants, and ModuleDetails pads these labels to a fixed column width.
 */
public enum ScanStatus {

    PENDING,
    IN_PROGRESS,
    SUCCESS,
    SUCCESS_WITH_ERRORS,
    FAILURE,
    FAILURE_WITH_ERRORS;

    @Override
    public String toString() {
        switch (this) {
            case PENDING: return "Pending";
            case IN_PROGRESS: return "In-Progress";
            case SUCCESS: return "Success";
            case SUCCESS_WITH_ERRORS: return "Success ( * )";
            case FAILURE: return "Failure";
            case FAILURE_WITH_ERRORS: return "Failure ( * )";
            default: return super.toString();

        }
    }


}
