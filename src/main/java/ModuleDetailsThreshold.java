/**
 * A shortened table row: it keeps all parent state, but toString shows only the bracketed index
 * and the module name.
 */
public class ModuleDetailsThreshold  extends ModuleDetails{
    public ModuleDetailsThreshold(String directory, String appPath, String moduleName, String logFilePath, int index) {
        super(directory, appPath, moduleName, logFilePath, index);
    }

    @Override
    public String toString() {
        return OPEN_SQUARE_BRACKET + this.index + CLOSE_SQUARE_BRACKET + DOUBLE_TAB
                + this.getModuleName();

    }
}
