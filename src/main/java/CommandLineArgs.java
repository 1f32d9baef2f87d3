/*
 * Binds the extra command-line flags of the multi-module analysis to fields through JCommander
 * annotations, on top of the options held by the parent class. Some of these fields, and some
 * inherited ones, are exposed through getters. Every flag value is kept as the raw string the user
 * typed. Apart from statusDisplay, which falls back to "threshold", an absent flag leaves its
 * field null, so callers must parse and null-check values such as numbers and booleans themselves.
 */
import com.beust.jcommander.Parameter;

public class CommandLineArgs extends org.lorlerix.config.CommandLineArgs {

    /**
     * Fields without a getter have package access, so only code in the same package can read them.
     */
    @Parameter(names = "-fsaJarPath", description = "path to the jar of FSA")
    String fsaJarPath = null;

    @Parameter(names = "-statusDisplay", description = "status display options")
    String statusDisplay = "threshold";

    @Parameter(names = "-logPath", description = "path for storing logs created by the multi-module effective usage analysis")
    String logPath = null;

    @Parameter(names = "-mode", description = "Analysis level for EUA")
    String mode = null;

    @Parameter(names = "-productName", description = "Product name")
    String productName = null;
    
    /**
     * Stored as raw text; the accepted words replace and new match the two CaptureMode constants,
     * but no conversion to the enum happens here.
     */
    @Parameter(names = "-captureMode", description = "valid values: replace - replace existing projects; new - add 'new_' suffix to the name of the project if already exist")
    String captureMode = null;

    @Parameter(names = "-runInParallel", description = "boolean - wheather to run all UA processes in parallel (true by default) or not")
    String runInParallel = null;

    @Parameter(names = "-numProcesses", description = "number of processes to be spawned during the scan/analysis")
    String numOfProcesses = null;

    @Parameter(names = "-processMemoryAllocation", description = "controls the maximum memory of each UA process")
    String processMemoryAllocation = null;

    @Parameter(names = "-EuaMaxTotalMemAlloc", description = "controls the maximum memory of xMultiModuleAnalyzer")
    String EuaMaxTotalMemAlloc = null;

    @Parameter(names = "-ignoreEuaNotices", description = "EUA notices to ignore: all, informational or none")
    String ignoreEuaNotices = null;

    @Parameter(names = "-aggregateModules", description = "unify all the submodule to one project")
    String aggregateModules = null;

    public String getConfigFilePath() {
        return configFilePath;
    }

    public void setConfigFilePath(String value) {
        configFilePath = value;
    }

    public String getViaDebug() {
        return viaDebug;
    }

    /**
     * getSetupFileName and setSetupFileName read and write the inherited xModulePath field, so the
     * setup file name and xModulePath are one and the same value.
     */
    public String getSetupFileName() {
        return xModulePath;
    }

    public void setSetupFileName(String value) {
        xModulePath = value;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getRunInParallel() {
        return runInParallel;
    }

    public String getAggregateModules() {
        return aggregateModules;
    }

    public String getNumberOfProcesses() {
        return numOfProcesses;
    }

    public String getProcessMemoryAllocation() {
        return processMemoryAllocation;
    }

    public String getEuaMaxTotalMemAlloc() {
        return EuaMaxTotalMemAlloc;
    }

    public String getIgnoreEuaNotices() {
        return ignoreEuaNotices;
    }

}
