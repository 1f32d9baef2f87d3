/**
 * Progress steps at 0, 25, 50, 75 and 100 percent, plus FAILED with value -1, each printed as a
 * percent label. ModuleDetails relies on the first five being declared in ascending order.
 */
public enum  ProgressThreshold {

    ZERO(0),
    TWENTY_FIVE(25),
    FIFTY(50),
    SEVENTY_FIVE(75),
    ONE_HUNDRED(100),
    FAILED(-1);

    private final int value;

    ProgressThreshold(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString(){
        switch (this) {
            case ZERO: return "0%";
            case TWENTY_FIVE: return "25%";
            case FIFTY: return "50%";
            case SEVENTY_FIVE: return "75%";
            case ONE_HUNDRED: return "100%";
            case FAILED: return "FAILED";
            default: return super.toString();

        }
    }


}
