/*
 * Runs an external scanning jar as separate java processes, one per configured module, shows their
 * progress in a live console table, and then reports modules that ended with non-success codes or
 * did not complete. runAllModules picks one of two flows from the setup properties. The per-module
 * flow builds one command per ProjectFolderPathN/AppPathN pair. The three-step flow first scans a
 * dependency manager path to produce a project details JSON in a private temp directory, then runs
 * one process per matched artifact, and, when aggregation is on, merges their result files and
 * runs one final aggregated process. If the three-step flow fails or returns nonzero, it clears
 * its modules and falls back to the per-module flow; both flows share the modules collection,
 * console objects and report log path with the ExecuteFSA tasks.
 */
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.lorlerix.agent.api.model.AgentProjectInfo;
import org.lorlerix.config.FSAConfigurationManager;
import org.lorlerix.utils.HttpApiQuery;
import org.lorlerix.utils.HttpApiQueryType;
import org.lorlerix.utils.net.WssProxy;

public class ViaMultiModule {
    private static final String LOGS = "Logs";
    private static final String JAVA = "java";
    private static final String JAR = "-jar";
    /**
     * Fixed initial heap for each child process; it appears on a command line only together with
     * maximumMemory, that is, only when a memory allocation was configured.
     */
    private static final String MINIMUM_MEMORY = "-Xms256m";
    private static final String MULTI_MODULE_SCAN = "-multiModuleScan";
    /**
     * Passed as a literal command-line value, as is FALSE below, so child processes receive "true"
     * or "false" text.
     */
    private static final String TRUE = "true";
    public static final String PROJECT_DETAILS_JSON = "projectDetails.json";
    public static final String ENABLE_IMPACT_ANALYSIS = "enableImpactAnalysis";
    public static final String FALSE = "false";
    public static final String PROJECT_FOLDER_PATH_PROPERTY = "ProjectFolderPath";
    public static final String APP_PATH = "AppPath";
    public static final String DEFAULT_NAME = "defaultName";
    public static final String PROJ_TYPE = "projType";
    public static final String PROJECT_DETAILS = "-projectDetails";
    public static final String LOG_TXT = "log.txt";
    public static final String EQUAL_SEPARATOR = "=============================";
    public static final String DATE_FORMAT = "yyyyMMdd-HHmmss";
    /**
     * Start of each summary line; callers append the index and a closing part, so index 3 with
     * name core gives "MODULE(3): core" or "MODULE(3), core".
     */
    public static final String MODULE = "MODULE(";
    /**
     * Property holding the path scanned in the first step of the three-step flow; the second step
     * also passes it as -d for every module.
     */
    public static final String DEPENDENCY_MANAGER_FILE_PATH = "DependencyManagerFilePath";
    /**
     * Combined with a numeric suffix to form per-module keys; runAllModules checks "artifactId1"
     * to choose the three-step flow.
     */
    public static final String ARTIFACT_ID = "artifactId";
    public static final String AGGREGATED_FILE_TXT = "aggregatedFile.txt";
    public static final String MULTI_MODULE_AGGREGATED = "multiModule.aggregated";
    public static final String MULTI_MODULE_TEMP_DIR = "-multiModule.tempDir";
    public static final String MULTI_MODULE_AGGREGATED_FILE = "multiModule.aggregatedFile";
    public static final String JSON = ".json";
    /**
     * Set by setMaximumMemory to a flag such as "-Xmx2G" or "-Xmx1536m" and embedded in command
     * lines, so setMaximumMemory must run before any command is built; static, so all instances
     * share the last value written.
     */
    private static String maximumMemory;


    private static final String PROJECT = "-project";
    private static final String G1_GARBAGE_COLLECTOR = "-XX:+UseG1GC";
    private static final String C_PARAMETER = "-c";
    private static final String TXT = ".txt";
    private static final String DASH = "-";
    private static final String SPACE = " ";

    private static final String EMPTY_STRING = "";
    /**
     * Refresh delays in seconds handed to ExecutorConsoleManager: 10 for the dynamic table, 60 for
     * the threshold table.
     */
    private static final int DELAY_SECONDS_DYNAMIC_MODE = 10;
    private static final int DELAY_SECONDS_THRESHOLD_MODE = 60;


    private static final String ALT_NAME = "altName";

    private static final String GET_ALL_PRODUCTS = "getAllProducts";
    private static final String MESSAGE = "message";
    private static final String SUCCESS = "success";
    private static final String DATA = "data";
    private static final String PRODUCT_NAME = "productName";
    private static final String PRODUCT_TOKEN = "productToken";

    // call getAllProjects
    private static final String GET_ALL_PROJECTS = "getAllProjects";
    private static final String PRODUCTS = "products";
    private static final String PROJECTS = "projects";
    private static final String PROJECT_NAME = "projectName";

    // prefixes
    private static final String NEW_PREFIX = "new_";
    /**
     * Carries the normalized viaDebug value ("true" or "false") to every child process.
     */
    private static final String VIA_DEBUG_PARAMETER = "-viaDebug";


    private static final String VIA_MODE_PARAMETER = "-euaMode";
    private static final String VIA_PRODUCT_NAME_PARAMETER = "-product";
    private static final String USER_KEY_PARAMETER = "-userKey";
    private static final String API_KEY_PARAMETER = "-apiKey";
    /**
     * Special values of the total memory setting: DEFAULT maps to the -1 sentinel and MAXIMIZE to
     * three units per process.
     */
    private static final String MEM_ALLOC_DEFAULT = "DEFAULT";
    private static final String MEM_ALLOC_MAXIMIZE = "MAXIMIZE";
    private static final String IGNORE_EUA_NOTICES = "-ignoreEuaNotices";
    /**
     * Default for ignoreEuaNotices; when the setting equals this in any letter case, no EUA code
     * report is produced and the exit code stays 0.
     */
    private static final String EUA_NOTICE_ALL = "ALL";
    private static final String EUA_LOG_FILE_NAME_PRE_FIX = "xModuleAnalyzerLog_";
    private static final String TXT_EXTENSION = ".txt";
    /**
     * Log lines containing EUA_PREFIX carry a bracketed code; this success code is skipped when
     * collecting codes to report.
     */
    private static final String EUA_SUCCESS_CODE = "[EUA000]";
    private static final String EUA_PREFIX = "[EUA";
    /**
     * Timestamp used for the EUA report and the copied project details file; per-module log names
     * use DATE_FORMAT instead.
     */
    private static final String DATE_PATTERN = "ddMMyyyy_hhmmss";
    private static final String COLON = ":";
    private static final String SEMI_COLON = ";";

    /**
     * Decides whether the third step runs and is passed to second-step processes as the
     * multiModule.aggregated value.
     */
    private final boolean isAggregatedProject;
    /**
     * The same collection is handed to ConsoleOutput, so adding, removing or renaming entries here
     * changes what the console table shows.
     */
    private Collection<ModuleDetails> modules = new LinkedList<>();
    private String fsaJarPath;
    private String fsaConfigFilePath;
    private Properties propertiesSetupFile;
    private String logsFolder;
    /**
     * Recreated at the start of each flow; ExecuteFSA tasks read whichever console output and
     * manager are current when they finish.
     */
    private ConsoleOutput consoleOutput;
    private ExecutorConsoleManager executorConsoleManager;
    /**
     * Selects the threshold variants of ModuleDetails and ConsoleOutput and the longer refresh
     * delay.
     */
    private boolean thresholdLogs;
    private final Logger logger = LoggerFactory.getLogger(ViaMultiModule.class);
    private String viaDebug;
    private String viaMode;
    private String productName;
    private String userKey;
    private String apiKey;
    /**
     * Stays null unless a capture mode argument of "new" or "replace" was given.
     */
    private CaptureMode captureMode;
    /**
     * Project names fetched from the server in capture mode; created only when a capture mode
     * argument is present, and captureMode can become NEW only then, so the lookup in
     * runOldMultiModule never meets a null list.
     */
    private List<String> projectsList;
    /**
     * True unless the argument is present and is not "true" in any letter case.
     */
    private boolean runInParallel;
    private int numberOfProcesses;
    /**
     * Memory per child process in gigabytes; meaningful only while isMemoryAllocated is true.
     */
    private float processMemoryAllocation;
    /**
     * Total memory budget in gigabytes, or -1 when DEFAULT was given.
     */
    private float euaMaxTotalMemAlloc;
    private boolean isMemoryAllocated;
    /**
     * Lower-cased when supplied, "ALL" otherwise; it is compared upper-cased, so any casing of
     * "all" suppresses the code report.
     */
    private String ignoreEuaNotices;
    /**
     * Path of the EUA report file; set by printxModuleAnalyzerLog and reused by
     * printFailedModulesToConsole, so the first must run before the second.
     */
    private String logFileStr;
    // new multi module flow
    private boolean isNewMultiModule;
    /**
     * Used both to read the project details JSON and to write each module's exported JSON.
     */
    Gson gson = new Gson();
    /**
     * Created once per instance and holds the project details file, per-module exports, result
     * files and the aggregated file; stays null if creation failed.
     */
    private File tempDir;

    /**
     * Copies settings from the command line, optionally loads capture-mode data from the server,
     * creates the temp directory and derives per-process memory; it can end the JVM with -200 when
     * the two memory settings disagree.
     */
    public ViaMultiModule(CommandLineArgs commandLineArgs, boolean thresholdLogs, Properties propertiesSetupFile, String logsFolder) {
        this.fsaJarPath = commandLineArgs.fsaJarPath;
        this.fsaConfigFilePath = commandLineArgs.getConfigFilePath();
        this.propertiesSetupFile = propertiesSetupFile;
        this.logsFolder = logsFolder;
        this.thresholdLogs = thresholdLogs;
        // Normalized so only "true" in any case yields TRUE; null or any other value yields FALSE.
        this.viaDebug = commandLineArgs.getViaDebug() != null && commandLineArgs.getViaDebug().equalsIgnoreCase(TRUE) ? TRUE : FALSE;
        this.viaMode = commandLineArgs.mode;
        this.productName = commandLineArgs.productName;
        this.userKey = commandLineArgs.getUserKey();
        this.apiKey = commandLineArgs.getApiKey();
        // projectsList is created before getCaptureModeData runs because the server lookup appends
        // to it.
        if (commandLineArgs.captureMode != null) {
            this.projectsList = new LinkedList<>();
            getCaptureModeData(commandLineArgs);
        }
        // The directory name starts with "MultiModuleAnalyzer-temp" plus a generated part under
        // java.io.tmpdir; a failure is only logged at debug level.
        try {
            // create temp dir
            tempDir = Files.createTempDirectory(Paths.get(System.getProperty("java.io.tmpdir")), "MultiModuleAnalyzer-temp").toFile();
        } catch (IOException e) {
            logger.debug("could not create local temp folder");
        }
        isAggregatedProject = Boolean.parseBoolean(commandLineArgs.getAggregateModules());
        runInParallel = commandLineArgs.getRunInParallel() == null || Boolean.parseBoolean(commandLineArgs.getRunInParallel());
        // Defaults to 8; set before the memory settings because MAXIMIZE multiplies this count.
        numberOfProcesses = commandLineArgs.getNumberOfProcesses() == null ? 8 : Integer.parseInt(commandLineArgs.getNumberOfProcesses());
        if (commandLineArgs.getEuaMaxTotalMemAlloc() != null) {
            setEuaMaxTotalMemAlloc(commandLineArgs.getEuaMaxTotalMemAlloc());
        }
        // An explicit per-process value; if a total is also given, the two must match exactly or
        // the JVM exits with -200, for example 2 per process with 4 processes needs a total of 8.
        if (commandLineArgs.getProcessMemoryAllocation() != null) {
            isMemoryAllocated = true;
            this.processMemoryAllocation = Float.parseFloat(commandLineArgs.getProcessMemoryAllocation());
            if (commandLineArgs.getEuaMaxTotalMemAlloc() != null) {
                processMemoryAllocation = extractProcessMemoryAllocation();
                if (processMemoryAllocation == -200) {
                    logger.error("-processMemoryAllocation and -EuaTotalMaxAlloc are not correspond to each other. please try again..");
                    logger.error("Process finished with exit code 0 {}", -200);
                    System.exit(-200);
                }
            }
        } else if (commandLineArgs.getEuaMaxTotalMemAlloc() != null && !commandLineArgs.getEuaMaxTotalMemAlloc().equalsIgnoreCase(MEM_ALLOC_DEFAULT)) {
            processMemoryAllocation = this.euaMaxTotalMemAlloc / numberOfProcesses;
            this.isMemoryAllocated = true;
        }
        // Missing value means report suppression for all notices.
        if (commandLineArgs.getIgnoreEuaNotices() != null) {
            ignoreEuaNotices = commandLineArgs.getIgnoreEuaNotices().toLowerCase();
        } else {
            ignoreEuaNotices = EUA_NOTICE_ALL;
        }
    }

    /**
     * Turns the text setting into a number: DEFAULT becomes -1, MAXIMIZE becomes numberOfProcesses
     * times 3 (8 processes give 24), anything else is parsed as a float, so non-numeric text
     * throws NumberFormatException.
     */
    private void setEuaMaxTotalMemAlloc(String inputValue) {
        if (inputValue.equalsIgnoreCase(MEM_ALLOC_DEFAULT)) {
            euaMaxTotalMemAlloc = -1;
        } else if ((inputValue.equalsIgnoreCase(MEM_ALLOC_MAXIMIZE))) {
            euaMaxTotalMemAlloc = numberOfProcesses*3;
        } else {
            euaMaxTotalMemAlloc = Float.parseFloat(inputValue);
        }
    }

    /**
     * Returns the per-process value only when the total is not DEFAULT and per-process times
     * process count equals the total exactly as floats; 2 × 4 against 8 passes, 2 × 4 against 10
     * or against DEFAULT returns the -200 signal.
     */
    private float extractProcessMemoryAllocation() {
        if (euaMaxTotalMemAlloc != -1 && processMemoryAllocation * numberOfProcesses == euaMaxTotalMemAlloc) {
            return processMemoryAllocation;
        }
        System.out.println("Process finished with exit code -200");
        return -200;
    }

    /**
     * The mere presence of a non-empty "artifactId1" property selects the three-step flow;
     * otherwise each module is scanned on its own.
     */
    public int runAllModules() {
        int exitCode;
        String artifactId = propertiesSetupFile.getProperty(ARTIFACT_ID + 1);
        isNewMultiModule = StringUtils.isNotEmpty(artifactId);
        if (!isNewMultiModule) {
            exitCode = runOldMultiModule();
        } else {
            exitCode = runNewMultiModule();
        }
        return exitCode;
    }

    /**
     * Builds one child-process command per numbered folder entry, drops duplicated module names,
     * marks entries without an application path as failed, runs the commands, and returns 0 or
     * -100 from the EUA code report.
     */
    public int runOldMultiModule() {
        String appPathProperty = APP_PATH;
        // Parallelism equals numberOfProcesses; the pool is used only when runInParallel is true.
        ExecutorService executorService = Executors.newWorkStealingPool(numberOfProcesses);
        Collection<ExecuteFSA> threadsCollection = new LinkedList<>();
        // Starts at -1 so the first name always sets it; it stays -1 when no entry is valid.
        int maxModuleNameLength = -1;
        int counter = 1;
        String error = EMPTY_STRING;
        int exitCode = 0;
        // Must precede command building because maximumMemory is embedded in the argument lists.
        setMaximumMemory();
        Collection<String> duplicatedNames = new LinkedList<>();
        // Keys come from the Properties key set, whose iteration order is not sorted by suffix, so
        // module order and indices follow that iteration order.
        List<Object> keysList = propertiesSetupFile.keySet().stream()
                .filter(propertyKey -> ((String) propertyKey).startsWith(PROJECT_FOLDER_PATH_PROPERTY))
                .collect(Collectors.toList());
        LinkedList<String> paramsList = null;
        for (Object keyObject : keysList) {
            String key = (String) keyObject;
            ModuleDetails moduleDetails;
            // For "ProjectFolderPath3" the suffix is "3", which then selects "AppPath3" and
            // "altName3".
            String suffixNum = key.substring(PROJECT_FOLDER_PATH_PROPERTY.length());
            String appPathWithNum = appPathProperty + suffixNum;
            // An entry with no matching AppPathN key is skipped entirely and only sets the NOTE
            // text shown with the table.
            if (propertiesSetupFile.containsKey(appPathWithNum)) {
                String directory = propertiesSetupFile.getProperty(key);
                String appPath = propertiesSetupFile.getProperty(appPathWithNum);
                String prefix;
                if(StringUtils.isNotEmpty(directory)) {
                    String origName = propertiesSetupFile.getProperty(ALT_NAME + suffixNum);
                    // In NEW capture mode a name already on the server gets the "new_" prefix, so
                    // an existing "core" is scanned as "new_core"; other modes keep the name.
                    prefix = captureMode == CaptureMode.NEW && projectsList.contains(origName) ? NEW_PREFIX : EMPTY_STRING;
                    String moduleName = prefix + origName;
                    if (moduleName.length() > maxModuleNameLength) {
                        maxModuleNameLength = moduleName.length();
                    }
                    DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
                    Date date = new Date();

                    // For module core this gives a path like
                    // Logs-folder/<yyyyMMdd-HHmmss>-coreLogs.txt.
                    String logFileName = logsFolder + File.separator + dateFormat.format(date) + DASH + moduleName + LOGS + TXT;

                    if (thresholdLogs) {
                        moduleDetails = new ModuleDetailsThreshold(directory, appPath, moduleName, logFileName, counter);
                    } else {
                        moduleDetails = new ModuleDetails(directory, appPath, moduleName, logFileName, counter);
                    }
                    // removeIf both removes an earlier entry with the same name and reports that
                    // it existed, so the first and second occurrence are both dropped.
                    boolean duplicates = modules.removeIf(m -> m.getModuleName().equals(moduleName));
                    // check if current module is duplicated
                    if (!duplicates && !duplicatedNames.contains(moduleName)) {
                        modules.add(moduleDetails);
                        // Only a non-empty application path gets a process; memory flags are
                        // included only when an allocation was configured.
                        if (StringUtils.isNotEmpty(appPath)) {
                            if (isMemoryAllocated) {
                                paramsList = new LinkedList<String>(Arrays.asList(JAVA, G1_GARBAGE_COLLECTOR, MINIMUM_MEMORY, maximumMemory, JAR,
                                        fsaJarPath, PROJECT, moduleName, C_PARAMETER, fsaConfigFilePath, "-appPath", appPath, "-d", directory, IGNORE_EUA_NOTICES,
                                        ignoreEuaNotices, VIA_DEBUG_PARAMETER, viaDebug));
                            } else {
                                paramsList = new LinkedList<String>(Arrays.asList(JAVA, G1_GARBAGE_COLLECTOR, JAR,
                                        fsaJarPath, PROJECT, moduleName, C_PARAMETER, fsaConfigFilePath, "-appPath", appPath, "-d", directory, IGNORE_EUA_NOTICES,
                                        ignoreEuaNotices, VIA_DEBUG_PARAMETER, viaDebug));
                            }
                            // Optional flags are appended only when set; the keys are passed as
                            // plain command arguments to the child process.
                            if (viaMode != null) {
                                paramsList.add(VIA_MODE_PARAMETER);
                                paramsList.add(viaMode);
                            }
                            if (productName != null) {
                                paramsList.add(VIA_PRODUCT_NAME_PARAMETER);
                                paramsList.add(productName);
                            }
                            if (StringUtils.isNotBlank(userKey)) {
                                paramsList.add(USER_KEY_PARAMETER);
                                paramsList.add(userKey);
                            }
                            if (StringUtils.isNotBlank(apiKey)) {
                                paramsList.add(API_KEY_PARAMETER);
                                paramsList.add(apiKey);
                            }
                            // Every task runs from the module's own folder as working directory.
                            threadsCollection.add(new ExecuteFSA(directory, paramsList, moduleDetails));
                        } else {
                            // The module stays in the table but is marked failed with its log
                            // written and a zero duration, and no process is started.
                            error = "NOTE: detected invalid or missing entries will not be processed." + System.lineSeparator();
                            moduleDetails.setScanStatus(ScanStatus.FAILURE);
                            moduleDetails.setProgressThreshold(ProgressThreshold.FAILED);
                            moduleDetails.getEuaLogs().add("Effective Usage Analysis could not run for the following directory: "
                                    + directory + ". Please fill the field " + appPathWithNum);
                            moduleDetails.getFsaLogs().add("FSA didn't run.");
                            moduleDetails.writeLogs(moduleDetails.getEuaLogs());
                            moduleDetails.setDurationTime("00:00:00");
                            moduleDetails.writeFinishLines();

                        }
                        // currently module is duplicated - update duplicates list and remove all its current entries
                    } else {
                        // add the current module to the duplicatedNames list
                        duplicatedNames.add(moduleName);
                        logger.warn("{} is duplicated; removing entries using this alternative-name", moduleName);
                        // remove current module from threadsCollection (since there could already be an entry with the same name)
                        threadsCollection.removeIf(executeFSA -> executeFSA.moduleDetails.getModuleName().equals(moduleName));
                    }
                }else if(StringUtils.isEmpty(directory)){
                    logger.warn("Please fill the field {}. Skip this directory", key);
                }
                // Counts every entry that has an AppPath key, including ones with an empty folder;
                // the final indices are reassigned by fixModulesNameAndIndex anyway.
                counter++;
            } else {
                error = "NOTE: detected invalid or missing entries will not be processed." + System.lineSeparator();
            }
        }
        // Padding needs the longest name, so it runs after all entries are read and before the
        // console table is built from them.
        fixModulesNameAndIndex(maxModuleNameLength);
        if (thresholdLogs) {
            consoleOutput = new ConsoleOutputThreshold(modules, error);
            executorConsoleManager = new ExecutorConsoleManager(consoleOutput, DELAY_SECONDS_THRESHOLD_MODE);
        } else {
            consoleOutput = new ConsoleOutput(modules, error);
            executorConsoleManager = new ExecutorConsoleManager(consoleOutput, DELAY_SECONDS_DYNAMIC_MODE);
        }
        //Print the table in console
        consoleOutput.firstTablePrint();
        // Starts the periodic table refresher before any task runs, so progress is shown while
        // processes execute.
        executorConsoleManager.execute();
        //run as many process as the given number of processes
        runThreadCollection(executorService, threadsCollection);
        //create a specific log for EUA issues
        exitCode = printxModuleAnalyzerLog(threadsCollection);
        //print the table to console summary
        printFailedModulesToConsole(threadsCollection);
        // 0 when codes are suppressed or every module succeeded, -100 when any module lacked the
        // success line.
        return exitCode;
    }

    //Print log file with EUA issues
    private int printxModuleAnalyzerLog(Collection<ExecuteFSA> threadsCollection) {
        // The path is for example Logs-folder/xModuleAnalyzerLog_<ddMMyyyy_hhmmss>.txt; it is set
        // even on the early returns below because the failed-module summary appends to the same
        // path.
        logFileStr = Paths.get(logsFolder, EUA_LOG_FILE_NAME_PRE_FIX + new SimpleDateFormat(DATE_PATTERN).format(new Date()) + TXT_EXTENSION).toAbsolutePath().toString();
        // The stored value is lower-cased, so upper-casing it here accepts "all" in any casing.
        if (ignoreEuaNotices.toUpperCase().equals(EUA_NOTICE_ALL)) {
            return 0;
        } else if (threadsCollection.size() == 1) {
            //if have only 1 module - we know its name in advance
            return extractOneThreadExitCode(threadsCollection);
        } else {
            // Maps "name:index" to that module's non-success codes, and each code to the text that
            // followed it.
            HashMap<String, List<String>> euaExitCodeMap = new HashMap<>();
            HashMap<String, String> codeRelatedTextMap = new HashMap<>();
            boolean isEuaNotice = false;
            StringBuilder stringBuilder = new StringBuilder();
            for (ExecuteFSA thread : threadsCollection) {
                // A module counts as a notice whenever its FSA logs lack the success line,
                // including modules whose process failed.
                boolean threadIsEuaNotice = isEuaNotice(thread);
                if (threadIsEuaNotice) {
                    if (!isEuaNotice) {
                        isEuaNotice = true;
                    }
                    // trim removes the padding added by fixModulesNameAndIndex so the report shows
                    // bare names.
                    String moduleName = thread.moduleDetails.getModuleName().trim();
                    int moduleNumber = thread.moduleDetails.index;
                    List<String> euaExitCodes = new LinkedList<>();
                    for (String euaLogLine : thread.moduleDetails.getEuaLogs()) {
                        if (euaLogLine.contains(EUA_PREFIX)) {
                            // From the last bracket pair in the line: in "x [EUA007] disk full"
                            // the code is "[EUA007]" and the text is " disk full".
                            int startIndex = euaLogLine.lastIndexOf('[');
                            int endIndex = euaLogLine.lastIndexOf(']') + 1;
                            String exitCode = euaLogLine.substring(startIndex, endIndex);
                            String codeRelatedText = euaLogLine.substring(endIndex);
                            if (!exitCode.equals(EUA_SUCCESS_CODE)) {
                                euaExitCodes.add(exitCode);
                                // Text is stored per code, not per module, so a code seen in
                                // several modules keeps the text from the last line read.
                                codeRelatedTextMap.put(exitCode, codeRelatedText);
                            }
                        }
                    }
                    if (!euaExitCodes.isEmpty()) {
                        // Modules with a notice but no coded lines get no entry and thus no report
                        // line.
                        euaExitCodeMap.put(moduleName + COLON + moduleNumber, euaExitCodes);
                    }
                }
            }
            if (!isEuaNotice) {
                return 0;
            }
            // FileWriter creates or truncates the report file here, even if nothing is written to
            // it later.
            try (FileWriter fileWriter = new FileWriter(logFileStr);
                 BufferedWriter bufferWriter = new BufferedWriter(fileWriter)) {
                for (String moduleNameAndIndex : euaExitCodeMap.keySet()) {
                    // The key is split back at its first colon into name and index.
                    String moduleName = moduleNameAndIndex.substring(0, moduleNameAndIndex.indexOf(COLON));
                    String moduleIndex = moduleNameAndIndex.substring(moduleNameAndIndex.indexOf(COLON) + 1);
                    if (euaExitCodeMap.get(moduleNameAndIndex) != null) {
                        // One report line per module, like "MODULE(2): core, [EUA007]  disk
                        // full;".
                        stringBuilder.append(MODULE + moduleIndex + "): " + moduleName);
                        for (String moduleEuaLog : euaExitCodeMap.get(moduleNameAndIndex)) {
                            String codeRelatedText = codeRelatedTextMap.get(moduleEuaLog);
                            stringBuilder.append(", " + moduleEuaLog + " " + codeRelatedText);
                        }
                        stringBuilder.append(SEMI_COLON + "\n");
                    }
                }
                // The header is written only when at least one module produced a code line.
                if (stringBuilder.length() != 0) {
                    bufferWriter.write("All non " + EUA_SUCCESS_CODE + " return code:");
                    bufferWriter.newLine();
                    bufferWriter.write(EQUAL_SEPARATOR);
                    bufferWriter.newLine();
                    System.out.println("\nAll non " + EUA_SUCCESS_CODE + " return code:");
                    System.out.println(EQUAL_SEPARATOR);
                    bufferWriter.write(stringBuilder.toString());
                    System.out.println(stringBuilder.toString());
                    bufferWriter.write("\n\n");
                    System.out.println();
                }
                fileWriter.flush();
                bufferWriter.flush();
            } catch (IOException e) {
                logger.error("Couldn't create euaLogFile.");
                e.printStackTrace();
            }
            // Removes the file when nothing was written, such as when notices carried no coded
            // lines.
            deleteFileIsEmpty(logFileStr);
            // Reaching this point means at least one notice was found, so the result is -100.
            return isEuaNotice ? -100 : 0;
        }
    }

    /**
     * Returns false as soon as any FSA log line contains the success text; a module without that
     * line, for any reason, is a notice.
     */
    private boolean isEuaNotice(ExecuteFSA thread) {
        for (String line : thread.moduleDetails.getFsaLogs()) {
            if (line.contains("Process finished with exit code SUCCESS (0)")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Handles exactly one task: prints its index, name and non-success codes to the console only,
     * returning -100 when the task is a notice and 0 otherwise.
     */
    private int extractOneThreadExitCode(Collection<ExecuteFSA> threadsCollection) {
        boolean isEuaNotice = false;
        StringBuilder stringBuilder = new StringBuilder();
        String modulesNameLine = null;
        for (ExecuteFSA thread : threadsCollection) {
            isEuaNotice = isEuaNotice(thread);
            if (isEuaNotice) {
                // The task's index and name form the start of the console line; codes are appended
                // after it.
                modulesNameLine = MODULE + thread.moduleDetails.index + "), " + thread.moduleDetails.getModuleName();
                for (String line : thread.moduleDetails.getEuaLogs()) {
                    // Lines with the success code are skipped, so only other codes are listed.
                    if (line.contains(EUA_PREFIX) && !line.contains(EUA_SUCCESS_CODE)) {
                        int startIndex = line.lastIndexOf('[');
                        int endIndex = line.lastIndexOf(']') + 1;
                        String exitCode = line.substring(startIndex, endIndex);
                        stringBuilder.append(", " + exitCode);
                    }
                }
            }
        }
        // Nothing is printed when the single task ended with the success line.
        if (modulesNameLine != null && isEuaNotice) {
            System.out.println("\nAll non " + EUA_SUCCESS_CODE + " return code:");
            System.out.println(EQUAL_SEPARATOR);
            System.out.print(modulesNameLine);
            System.out.println(stringBuilder.toString());
        }
        return isEuaNotice ? -100 : 0;
    }

    //if logFileStr is empty - delete it
    private void deleteFileIsEmpty(String logFileStr) {
        // Only a zero-length existing file is removed, so a report or summary that was written
        // stays.
        File euaLogFile = new File(logFileStr);
        if (euaLogFile.exists() && euaLogFile.length() == 0) {
            euaLogFile.delete();
        }
    }

    //Print final summary table for failed modules
    private void printFailedModulesToConsole(Collection<ExecuteFSA> threadsCollection) {
        // Lists every module whose status is neither SUCCESS nor SUCCESS_WITH_ERRORS, which
        // includes FAILURE, FAILURE_WITH_ERRORS and anything still marked IN_PROGRESS.
        ScanStatus scanStatus = null;
        StringBuilder stringBuilder = new StringBuilder();
        //Iterate on failed modules and collect them in order to print them later to the summary table
        for (ModuleDetails module : modules) {
            scanStatus = module.getScanStatus();
            // The comparison goes through toString, so a module whose status was never set would
            // throw here.
            if (!scanStatus.toString().equals(ScanStatus.SUCCESS.toString()) && !scanStatus.toString().equals(ScanStatus.SUCCESS_WITH_ERRORS.toString())) {
                String line = MODULE + module.index + "), " + module.getModuleName();
                stringBuilder.append(line + "\n");                  //Print all failed modules in one StringBuilder
            }
        }
        //Open the log file for failed modules, appending to the existing content
        try (FileWriter fileWriter = new FileWriter(logFileStr, true);
             BufferedWriter bufferWriter = new BufferedWriter(fileWriter)) {
            //If only one module scanned and it fails, print it
            boolean oneModule = oneModulePrint(threadsCollection, stringBuilder);
            //Ignore empty failed modules list (print only if there are modules that failed)
            if (!oneModule && stringBuilder.length() != 0) {
                // With two or more tasks the list goes to both the console and the appended report
                // file, which the FileWriter above creates if it did not exist.
                System.out.println("\nThe processing of the following modules did not complete:\n");
                System.out.println(EQUAL_SEPARATOR);
                bufferWriter.write("The processing of the following modules did not complete:\n");
                bufferWriter.newLine(); //since the new StringBuilder starts at new line
                bufferWriter.write(EQUAL_SEPARATOR);
                bufferWriter.newLine();
                //print the summary table to console
                bufferWriter.write(stringBuilder.toString());
                System.out.println(stringBuilder.toString());
            }
            // Closing the try-with-resources also flushes; an empty file left by the append-mode
            // open is removed right after.
            bufferWriter.flush();
            fileWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Deletes the report when neither this summary nor the EUA report wrote anything.
        deleteFileIsEmpty(logFileStr);
    }

    /**
     * With fewer than two tasks, any failed-module list is printed to the console only and true
     * tells the caller to skip the file; the task count can differ from the module count because
     * entries without an application path are modules with no task.
     */
    private boolean oneModulePrint(Collection<ExecuteFSA> threadsCollection, StringBuilder stringBuilder) {
        if (threadsCollection.size() < 2) {
            if (stringBuilder.length() != 0) {
                System.out.println("\nThe processing of the following modules did not complete:\n");
                System.out.println(EQUAL_SEPARATOR);
                System.out.println(stringBuilder.toString());
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the -Xmx flag from the per-process gigabytes: a whole number such as 2.0 gives
     * "-Xmx2G", a fraction such as 1.5 gives 1.5 × 1024 = 1536 and "-Xmx1536m".
     */
    private void setMaximumMemory() {
        if (isMemoryAllocated) {
            if (processMemoryAllocation >= 1.0f) {
                if (processMemoryAllocation < 1) {
                    maximumMemory = "-Xmx" + convertMemoryAllocationToMegaBytes(processMemoryAllocation) + "m";
                } else if ((int) processMemoryAllocation == processMemoryAllocation) {
                    maximumMemory = "-Xmx" + (int) processMemoryAllocation + "G";
                } else {
                    maximumMemory = "-Xmx" + convertMemoryAllocationToMegaBytes(processMemoryAllocation) + "m";
                }
            } else {
                // A per-process share below one gigabyte ends the JVM; for example a total of 4
                // split across 8 processes gives 0.5 and exits with -200.
                logger.error("EuaMaxTotalMemAlloc is to low, please increase EuaMaxMemAlloc.");
                System.exit(-200);
            }
        }
    }

    /**
     * Gigabytes to megabytes by multiplying with 2^10 and truncating, so 1.25 becomes 1280.
     */
    private int convertMemoryAllocationToMegaBytes(float processMemoryAllocation) {
        return (int) (processMemoryAllocation * Math.pow(2, 10));
    }

    /**
     * Sets the capture mode ("new" or "replace"; other text leaves it null), loads the agent
     * configuration, and if credentials and a product are available, fills projectsList with the
     * product's project names from the server.
     */
    private void getCaptureModeData(CommandLineArgs commandLineArgs) {
        if (commandLineArgs.captureMode.equals("new")) {
            this.captureMode = CaptureMode.NEW;
        } else if (commandLineArgs.captureMode.equals("replace")) {
            this.captureMode = CaptureMode.REPLACE;
        }
        // retrieve data from the configuration file
        List<String> args = createArgs(commandLineArgs.getValuesAsMap());
        // The configuration manager is built from the config file path plus any proxy arguments
        // given on the command line.
        FSAConfigurationManager fsa = new FSAConfigurationManager(args.toArray(new String[0]));
        List<String> errors = fsa.getErrors();
        if (errors != null && !errors.isEmpty()) {
            logger.warn("capture-mode functionality cannot be forced due to the following errors:");
            errors.forEach(logger::warn);
        } else {
            // A key on the command line takes precedence over the config file; the org token comes
            // only from the config file's "apiKey".
            String userKey = this.userKey == null ? fsa.getPropertyAsString("userKey") : this.userKey;
            String orgToken = fsa.getPropertyAsString("apiKey");
            // The product name from the command line takes precedence over the configured one; the
            // configured token is used as is.
            String propertiesProductName = productName == null ? fsa.getPropertyAsString(PRODUCT_NAME) : productName;
            String productToken = fsa.getPropertyAsString(PRODUCT_TOKEN);
            // Credentials are checked first, then the product; either gap only logs a warning and
            // leaves projectsList empty.
            if (Strings.isNullOrEmpty(userKey) || Strings.isNullOrEmpty(orgToken)) {
                logger.warn("capture-mode functionality cannot be forced because 'userKey' and/or 'apiKey' are missing from the configuration file");
            } else if (Strings.isNullOrEmpty(propertiesProductName) && Strings.isNullOrEmpty(productToken)) {
                logger.warn("capture-mode functionality cannot be forced because both 'productName' and 'productToken' are empty");
            } else {
                String wssUrl = getWssUrl(fsa);
                WssProxy wssProxy = getWssProxy(fsa);
                // Without a configured token, the product name is resolved to a token through the
                // getAllProducts request.
                if (Strings.isNullOrEmpty(productToken)) {
                    productToken = getProductToken(orgToken, userKey, wssUrl, propertiesProductName, wssProxy);
                }
                // A null token, from no response, no match or a server error, skips the project
                // lookup.
                if (productToken != null) {
                    getProjectsList(productToken, userKey, wssUrl, wssProxy);
                }
            }
        }

    }

    /**
     * Returns the configured proxy only when both host and port are non-empty; otherwise null is
     * passed on to HttpApiQuery.
     */
    private WssProxy getWssProxy(FSAConfigurationManager fsa) {
        WssProxy wssProxy = (WssProxy) fsa.getPropertiesMap().get("proxyConfig");
        if (StringUtils.isNotEmpty(wssProxy.getProxyHost()) && StringUtils.isNotEmpty(wssProxy.getProxyPort())) {
            return wssProxy;
        }
        return null;
    }

    /**
     * Produces an argument array such as "-c", config path, "-proxy.host", host; proxy values that
     * are blank or missing are left out.
     */
    private List<String> createArgs(Map<String, Object> props) {
        List<String> args = new ArrayList<>();

        args.add(C_PARAMETER);
        args.add(fsaConfigFilePath);

        String proxyHost = (String) props.get("proxy.host");
        String proxyUser = (String) props.get("proxy.user");
        String proxyPass = (String) props.get("proxy.pass");
        String proxyPort = (String) props.get("proxy.port");

        addArgIfNotBlank(args, "-proxy.host", proxyHost);
        addArgIfNotBlank(args, "-proxy.user", proxyUser);
        addArgIfNotBlank(args, "-proxy.pass", proxyPass);
        addArgIfNotBlank(args, "-proxy.port", proxyPort);

        return args;
    }

    /**
     * Adds the name and value as two consecutive arguments, only when the value has non-whitespace
     * text.
     */
    private void addArgIfNotBlank(List<String> args, String argName, String argValue) {
        if (StringUtils.isNotBlank(argValue)) {
            args.addAll(Arrays.asList(argName, argValue));
        }
    }

    /**
     * Posts a getAllProducts request and returns the token of the first product whose name matches
     * exactly, or null on no response, no match or a non-success message, logging the message and
     * any data for the last case.
     */
    private String getProductToken(String orgToken, String userKey, String wssUrl, String productName, WssProxy wssProxy) {
        String productToken = null;
        Map<String, String> params = new HashMap<>();
        params.put("requestType", GET_ALL_PRODUCTS);
        params.put("orgToken", orgToken);
        params.put("userKey", userKey);
        JsonElement response = HttpApiQuery.getHttpResponse(wssUrl, params, HttpApiQueryType.POST, wssProxy);
        if (response != null) {
            JsonObject jsonObject = response.getAsJsonObject();
            JsonElement message = jsonObject.get(MESSAGE);
            if (message != null) {
                // The message field must equal "success" ignoring case; any other message is
                // logged as a failure.
                if (message.getAsString().equalsIgnoreCase(SUCCESS)) {
                    JsonElement products = jsonObject.get(PRODUCTS);
                    if (products != null) {
                        JsonArray productsArray = products.getAsJsonArray();
                        for (JsonElement product : productsArray) {
                            // Exact, case-sensitive name comparison; the first matching product
                            // wins.
                            if (product.getAsJsonObject().get(PRODUCT_NAME).getAsString().equals(productName)) {
                                productToken = product.getAsJsonObject().get(PRODUCT_TOKEN).getAsString();
                                break;
                            }
                        }
                    }
                } else {
                    logger.warn("capture-mode functionality cannot be forced; '{}' failed - {}", GET_ALL_PRODUCTS, message);
                    if (jsonObject.get(DATA) != null) {
                        logger.warn(jsonObject.get(DATA).getAsString());
                    }
                }
            }
        }
        return productToken;
    }

    /**
     * Reads the configured service URL, falls back to a fixed default, and turns a trailing
     * "agent" into the API path, so a URL ending in "/agent" becomes one ending in "/api/v1.4".
     */
    private String getWssUrl(FSAConfigurationManager fsa) {
        String wssUrl = fsa.getPropertyAsString("wss.url");
        if (Strings.isNullOrEmpty(wssUrl)) {
            wssUrl = "https://saas.whitesourcesoftware.com/agent";
        }
        if (wssUrl.endsWith("agent")) {
            wssUrl = wssUrl.substring(0, wssUrl.length() - "agent".length()) + "api/v1.4";
        }
        return wssUrl;
    }

    /**
     * Posts a getAllProjects request for the product and appends every returned project name to
     * projectsList; failures are only logged and leave the list as it was.
     */
    private void getProjectsList(String productToken, String userKey, String wssUrl, WssProxy wssProxy) {
        Map<String, String> params = new HashMap<>();
        params.put("requestType", GET_ALL_PROJECTS);
        params.put(PRODUCT_TOKEN, productToken);
        params.put("userKey", userKey);
        JsonElement response = HttpApiQuery.getHttpResponse(wssUrl, params, HttpApiQueryType.POST, wssProxy);
        if (response != null) {
            JsonObject jsonObject = response.getAsJsonObject();
            JsonElement message = jsonObject.get(MESSAGE);
            if (message != null) {
                if (message.getAsString().equalsIgnoreCase(SUCCESS)) {
                    JsonElement projects = jsonObject.get(PROJECTS);
                    if (projects != null) {
                        JsonArray projectsArray = projects.getAsJsonArray();
                        // These names are what runOldMultiModule checks to decide on the "new_"
                        // prefix.
                        projectsArray.forEach(jsonElement -> projectsList.add(jsonElement.getAsJsonObject().get(PROJECT_NAME).getAsString()));
                    }
                } else {
                    logger.warn("capture-mode functionality cannot be forced; '{}' failed - {}", GET_ALL_PROJECTS, message);
                    if (jsonObject.get(DATA) != null) {
                        logger.warn(jsonObject.get(DATA).getAsString());
                    }
                }
            }
        }
    }

    /**
     * Pads every module name and the shared table header to the longest name and numbers modules
     * from 1 in collection order; with names "core" and "web-app" the longest is 7, so "core"
     * becomes "core" plus three spaces.
     */
    private void fixModulesNameAndIndex(int maxModuleNameLength) {
        // ConsoleOutput.project is a static header; a repeat count of zero or less yields an empty
        // string, so a header longer than every name stays unchanged.
        ConsoleOutput.project += StringUtils.repeat(SPACE, maxModuleNameLength - ConsoleOutput.project.length());
        int index = 1;
        for (ModuleDetails moduleDetails : this.modules) {
            moduleDetails.setModuleName(moduleDetails.getModuleName() + StringUtils.repeat(SPACE, maxModuleNameLength - moduleDetails.getModuleName().length()));
            moduleDetails.setIndex(index++);
        }
    }

    /**
     * Runs every task either in the pool or one by one on the calling thread; both ways return
     * only after every task has finished.
     */
    private void runThreadCollection(ExecutorService executorService, Collection<ExecuteFSA> threadsCollection) {
        if (runInParallel) {
            try {
                // invokeAll blocks until every task completes; an exception inside a task is kept
                // in its future, which is not read here.
                executorService.invokeAll(threadsCollection);
                executorService.shutdown();
            } catch (InterruptedException e) {
                // The scans may not all have finished when this is reached, but reporting still
                // continues afterwards.
                logger.error("One of the scans was interrupted, please try to scan again the project. Error: {}", e.getMessage());
                // Restore interrupted state:
                Thread.currentThread().interrupt();
            }
        } else {
            // Sequential mode ignores the pool and numberOfProcesses and calls each task directly
            // in collection order.
            threadsCollection.forEach(ExecuteFSA::call);
        }
    }

    /**
     * Starts one child process through CommandLineProcess, writing its output to the given file;
     * returns false on an IOException from starting it or when the process reports an error, and
     * true otherwise.
     */
    private boolean runFSA(String directory, String[] args, File fileToSaveOutput, String appPath, ModuleDetails moduleDetails) {
        CommandLineProcess commandLineProcess = new CommandLineProcess(directory, args, fileToSaveOutput, moduleDetails, executorConsoleManager);
        try {
            commandLineProcess.executeProcess();
        } catch (IOException e) {
            logger.error("Effective Usage Analysis could not run for: {}", appPath);
            return false;
        }
        return !commandLineProcess.isErrorInProcess();
    }

    // new multi module flow
    public int runNewMultiModule() {
        // exitCode starts at -1 so a failed first step leads to the fallback below.
        boolean success;
        int exitCode = -1;
        logger.info("Start running UA full scan");
        logger.info("The Multi Module Analyzer is scanning all the projects using the unified agent.");
        // run fsa on the dependency manager file path to get the full dependency tree
        success = runMultiModuleFirstStep();
        // The second step runs only after the first step's process reported success.
        if (success) {
            logger.info("Finished running UA full scan successfully");
            exitCode = runMultiModuleSecondStep();
        }
        // The third step runs only when every module succeeded without notices and aggregation is
        // on.
        if (exitCode == 0 && isAggregatedProject) {
            logger.info("Finished running EUA on all modules ");
            logger.info("Uploading project");
            success = runMultiModuleThirdStep();
            if (success) {
                logger.info("project uploaded successfully");
            }
        }
        // the new flow failed, fall back to the old flow
        if (!success || exitCode != 0) {
            // Any failure, including a -100 from EUA notices in the second step, reruns everything
            // with the per-module flow.
            logger.warn("Failed to run lorlerix scan on the project trying to run each module separately");
            // Clearing the modules and resetting the flag lets the per-module flow start with an
            // empty table and print its own summaries.
            this.modules.clear();
            isNewMultiModule = false;
            // run old flow
            exitCode = runOldMultiModule();
        }
        return exitCode;
    }

    /**
     * Parses the project details JSON produced by the first step, pairs each artifact with its
     * configured application path, runs one process per exported module, reports, and deletes the
     * details file; returns -1 when nothing was parsed, otherwise 0 or -100.
     */
    private int runMultiModuleSecondStep() {
        // A fixed pool of numberOfProcesses threads, used only when runInParallel is true.
        ExecutorService executorService = Executors.newFixedThreadPool(numberOfProcesses);
        List<ModuleProjectInfo> projects = parseProjectDependenciesJson();
        // No parsed projects means -1, which sends runNewMultiModule to the fallback.
        if (CollectionUtils.isEmpty(projects)){
            logger.debug("ProjectDetails is empty! please make sure all the sub projects are under the same parent bom file");
            return -1;
        }
        Map<ModuleProjectInfo, ModuleDetails> moduleProjectInfoMap = matchAppPathToProject(projects);
        List<ExecuteFSA> threads = buildThreadsList(moduleProjectInfoMap);
        if (thresholdLogs) {
            consoleOutput = new ConsoleOutputThreshold(modules, EMPTY_STRING);
            executorConsoleManager = new ExecutorConsoleManager(consoleOutput, DELAY_SECONDS_THRESHOLD_MODE);
        } else {
            consoleOutput = new ConsoleOutput(modules, EMPTY_STRING);
            executorConsoleManager = new ExecutorConsoleManager(consoleOutput, DELAY_SECONDS_DYNAMIC_MODE);
        }
        //Print the table in console
        consoleOutput.firstTablePrint();
        executorConsoleManager.execute();
        logger.info("start running second step, that may take few minutes");
        runThreadCollection(executorService, threads);
        int exitCode = printxModuleAnalyzerLog(threads);
        // This flow prints the final summary here, since the tasks skip their summary while
        // isNewMultiModule is true.
        consoleOutput.printFinalSummary();
        printFailedModulesToConsole(threads);
        // delete json
        new File(tempDir, PROJECT_DETAILS_JSON).delete();
        return exitCode;
    }

    /**
     * Runs the agent once on the dependency manager path with multi-module scanning on, so that it
     * writes its project details into the temp directory, then copies the process output into the
     * application log.
     */
    private boolean runMultiModuleFirstStep() {
        setMaximumMemory();
        String directory = propertiesSetupFile.getProperty(DEPENDENCY_MANAGER_FILE_PATH);
        LinkedList<String> paramsList = buildParamsListFirstStep(directory);
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        Date date = new Date();
        String logFileName = logsFolder + File.separator + dateFormat.format(date) + DASH + "general" + LOGS + TXT;
        // This "general" entry with index 0 is not added to modules, so it never appears in the
        // table.
        ModuleDetails moduleDetails = new ModuleDetails(directory, directory, "general", logFileName,0);
        String logFile = dateFormat.format(date) + DASH + LOG_TXT;
        File fileToSaveOutput = new File(logsFolder, logFile);
        // The process runs from the current directory; the target path is given by -d, and output
        // goes to <timestamp>-log.txt in the logs folder.
        boolean fsaRun = runFSA(".", paramsList.toArray(new String[0]), fileToSaveOutput, "noAppPath", moduleDetails);
        try{
            // A failure to read the output only logs a warning and does not change the returned
            // result.
            String logs = FileUtils.readFileToString(fileToSaveOutput);
            logger.info("UA logs :");
            logger.info(logs);
        }catch (IOException e){
            logger.warn("could not read log file {} ", logFile, e);
        }
        return fsaRun;
    }

    /**
     * Builds the first-step command with impact analysis off; the G1 flag and heap flags are
     * included only when memory was allocated.
     */
    private LinkedList<String> buildParamsListFirstStep(String directory) {
        LinkedList<String> paramsList;
        if (isMemoryAllocated) {
            paramsList = new LinkedList<>(Arrays.asList(JAVA, G1_GARBAGE_COLLECTOR, MINIMUM_MEMORY, maximumMemory, JAR,
                    fsaJarPath, C_PARAMETER, fsaConfigFilePath, "-d", directory, MULTI_MODULE_SCAN, TRUE, MULTI_MODULE_TEMP_DIR,
                    tempDir.getAbsolutePath(), ENABLE_IMPACT_ANALYSIS, FALSE));
        } else {
            paramsList = new LinkedList<>(Arrays.asList(JAVA, JAR, fsaJarPath, C_PARAMETER, fsaConfigFilePath,
                    "-d", directory, MULTI_MODULE_SCAN, TRUE, MULTI_MODULE_TEMP_DIR, tempDir.getAbsolutePath(), ENABLE_IMPACT_ANALYSIS, FALSE));
        }
        return paramsList;
    }

    /**
     * Pairs each parsed project with a new ModuleDetails built from the numbered entry whose
     * artifactIdN equals the project's artifact id and whose AppPathN is not blank.
     */
    private Map<ModuleProjectInfo, ModuleDetails> matchAppPathToProject(List<ModuleProjectInfo> projects) {
        Map<ModuleProjectInfo, ModuleDetails> matchingMap = new HashMap<>();
        List<Object> keysList = propertiesSetupFile.keySet().stream()
                .filter(propertyKey -> ((String) propertyKey).startsWith(PROJECT_FOLDER_PATH_PROPERTY))
                .collect(Collectors.toList());
        for(Object key : keysList){
            String folderPath = (String) key;
            String suffixNum = folderPath.substring(PROJECT_FOLDER_PATH_PROPERTY.length());
            String appPathWithNum = APP_PATH + suffixNum;
            // As in the per-module flow, entries without an AppPathN key are ignored.
            if (propertiesSetupFile.containsKey(appPathWithNum)) {
                String artifactName = propertiesSetupFile.getProperty(ARTIFACT_ID+suffixNum);
                for (ModuleProjectInfo projectInfo : projects) {
                    // A missing artifactIdN never matches; if several projects share the artifact
                    // id, each gets its own entry.
                    if (artifactName != null && artifactName.equals(projectInfo.getCoordinates().getArtifactId())) {
                        String appPath = propertiesSetupFile.getProperty(APP_PATH+suffixNum);
                        if (StringUtils.isNotBlank(appPath)) {
                            String projType = propertiesSetupFile.getProperty(PROJ_TYPE+suffixNum);
                            ModuleDetails moduleDetails = new ModuleDetails(propertiesSetupFile.getProperty(folderPath), appPath, projType);
                            matchingMap.put(projectInfo, moduleDetails);
                        }else{
                            // A matched artifact with a blank application path is only logged and
                            // gets no process.
                            logger.warn("{} of artifact {} is empty, therefore EUA won't run on this project",APP_PATH+suffixNum, artifactName);
                        }
                    }
                }
            }
        }
        return matchingMap;
    }

    /**
     * Exports each matched project to a JSON file and builds one task per successful export; the
     * map is a HashMap, so task order and indices do not follow the property suffixes.
     */
    private List<ExecuteFSA> buildThreadsList(Map<ModuleProjectInfo, ModuleDetails> moduleProjectInfoMap) {
        List<ExecuteFSA> threads = new ArrayList<>();
        int counter = 1;
        for (Map.Entry<ModuleProjectInfo, ModuleDetails> entry : moduleProjectInfoMap.entrySet()) {
            ModuleProjectInfo moduleProject = entry.getKey();
            ModuleDetails moduleDetails = entry.getValue();
            String exportedJson = exportJson(moduleProject, moduleDetails.getProjType());
            // A blank path means the export failed, and that module gets neither a task nor a
            // table row.
            if (StringUtils.isNotBlank(exportedJson)) {
                DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
                Date date = new Date();
                String logFileName = logsFolder + File.separator + dateFormat.format(date) + DASH + moduleProject.getArtifactId() + LOGS + TXT;
                List<String> paramsList = buildParamsListSecondStep(moduleDetails, moduleProject, exportedJson);
                // The counter advances only for exported modules, so indices stay consecutive; the
                // artifact id is used as the module name.
                ModuleDetails dummyModule = new ModuleDetails(moduleDetails.getDirectory(), moduleDetails.getAppPath(), moduleProject.getArtifactId(), logFileName, counter++);
                threads.add(new ExecuteFSA(".", paramsList, dummyModule));
                modules.add(dummyModule);
            }
        }
        return threads;
    }

    /**
     * Builds the second-step command for one module with impact analysis on, its exported JSON,
     * its artifact id, the shared temp directory and the aggregation flag.
     */
    private List<String> buildParamsListSecondStep(ModuleDetails moduleDetails, ModuleProjectInfo moduleProjectInfo, String exportedJson) {
        String aggregated = isAggregatedProject ? TRUE : FALSE;
        String appPath = moduleDetails.getAppPath();
        // Every module receives the dependency manager path as -d, and the module's own folder is
        // not passed.
        String directory = propertiesSetupFile.getProperty(DEPENDENCY_MANAGER_FILE_PATH);
        LinkedList<String> paramsList;
        if (isMemoryAllocated) {
            paramsList = new LinkedList<>(Arrays.asList(JAVA, G1_GARBAGE_COLLECTOR, MINIMUM_MEMORY, maximumMemory, JAR,
                    fsaJarPath, C_PARAMETER, fsaConfigFilePath, "-appPath", appPath, "-d", directory, MULTI_MODULE_SCAN, TRUE,
                    PROJECT_NAME, moduleProjectInfo.getArtifactId(), MULTI_MODULE_TEMP_DIR, tempDir.getAbsolutePath(), PROJECT_DETAILS,
                    exportedJson, ENABLE_IMPACT_ANALYSIS, TRUE, MULTI_MODULE_AGGREGATED, aggregated, VIA_DEBUG_PARAMETER, viaDebug));
        } else {
            paramsList = new LinkedList<>(Arrays.asList(JAVA, G1_GARBAGE_COLLECTOR, JAR, fsaJarPath,C_PARAMETER, fsaConfigFilePath,
                    "-appPath", appPath, "-d", directory, MULTI_MODULE_SCAN, TRUE,
                    PROJECT_NAME, moduleProjectInfo.getArtifactId(), MULTI_MODULE_TEMP_DIR, tempDir.getAbsolutePath(), PROJECT_DETAILS, exportedJson,
                    ENABLE_IMPACT_ANALYSIS, TRUE, MULTI_MODULE_AGGREGATED, aggregated, VIA_DEBUG_PARAMETER, viaDebug));
        }
        if (productName != null) {
            paramsList.add(VIA_PRODUCT_NAME_PARAMETER);
            paramsList.add(productName);
        }
        return paramsList;
    }

    /**
     * Writes the project, with its language set from projType, to tempDir/<artifactId>-json.json
     * and returns its absolute path, or "" on an IOException; setting the language changes the
     * passed object itself.
     */
    private String exportJson(ModuleProjectInfo module, String projType)  {
        String filename = module.getCoordinates().getArtifactId() + "-json"+JSON;
        File jsonFile = new File(tempDir, filename);
        module.setViaLanguage(projType);
        try {
            jsonFile.createNewFile();
            String jsonString = gson.toJson(module);
            FileUtils.writeStringToFile(jsonFile, jsonString);
        } catch (IOException e) {
            logger.warn("could not export file {} ", jsonFile.getAbsolutePath());
            return "";
        }
        return jsonFile.getAbsolutePath();
    }

    /**
     * Reads tempDir/projectDetails.json, keeps a timestamped copy in the logs folder, and parses
     * it into module infos; a read or write failure returns the empty list.
     */
    private List<ModuleProjectInfo> parseProjectDependenciesJson() {
        List<ModuleProjectInfo> moduleProjectInfos = new ArrayList<>();
        try {
            String jsonFile = FileUtils.readFileToString(new File(tempDir, PROJECT_DETAILS_JSON));
            // The copy is named like projectDetails<ddMMyyyy_hhmmss>.json so it survives the
            // deletion of the temp file after the second step.
            File projectDetailsLog = new File(logsFolder, "projectDetails" + new SimpleDateFormat(DATE_PATTERN).format(new Date()) + JSON);
            FileUtils.writeStringToFile(projectDetailsLog, jsonFile);
            MultiModuleProject multiModuleProject = gson.fromJson(jsonFile, MultiModuleProject.class);
            moduleProjectInfos = multiModuleProject.getModuleProjectInfos();
        } catch (IOException e) {
            logger.error("Could not read file {} ", PROJECT_DETAILS_JSON);
        }
        return moduleProjectInfos;
    }

    /**
     * Collects the per-module result files from the temp directory, merges them into one JSON list
     * in aggregatedFile.txt, then runs the agent once with that file; returns false at the first
     * failing stage.
     */
    private boolean runMultiModuleThirdStep() {
        File[] files = tempDir.listFiles();
        if (files == null || files.length == 0) {
            logger.error("Temp dir is empty");
            return false;
        }
        // Only files whose names end in "-viaResolution.json" are treated as module results.
        List<File> euaResults = Arrays.stream(files).filter(fileName -> fileName.getName().endsWith("-viaResolution.json")).collect(Collectors.toList());
        List<AgentProjectInfo> projects = parseAndUnify(euaResults);
        // No readable result file means nothing to aggregate and the step fails, which triggers
        // the fallback.
        if (CollectionUtils.isEmpty(projects)) {
            logger.error("Failed to parse eua result");
            return false;
        }
        ObjectMapper objectMapper = new ObjectMapper();
        // Null fields are left out of the merged JSON.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        try {
            String json = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(projects);
            File projectsFile = new File(tempDir, AGGREGATED_FILE_TXT);
            FileUtils.writeStringToFile(projectsFile, json);
        } catch (Exception e) {
            logger.error("Failed to parse json of aggregated Project");
            return false;
        }
        LinkedList<String> paramsList = buildParamsListThirdStep();
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        Date date = new Date();
        String logFileName = logsFolder + File.separator + dateFormat.format(date) + DASH + "general" + LOGS + TXT;
        ModuleDetails moduleDetails = new ModuleDetails(".", ".", "general", logFileName,0);
        // The output file is named like <timestamp>--UploadResult-log.txt in the logs folder.
        String logFile = dateFormat.format(date)+DASH + "-UploadResult-"+LOG_TXT;
        File fileToSaveOutput = new File(logsFolder, logFile);
        boolean fsaRun = runFSA(".", paramsList.toArray(new String[0]), fileToSaveOutput, "noAppPath", moduleDetails);
        try {
            String logs = FileUtils.readFileToString(fileToSaveOutput);
            logger.info("UA logs :");
            logger.info(logs);
        }catch (IOException e){
            logger.warn("could not read log file {} ", logFile, e);
        }
        return fsaRun;
    }

    /**
     * Builds the aggregated-run command, pointing multiModule.aggregatedFile at the merged file
     * and setting multiModule.aggregated to true; heap and G1 flags only appear when memory was
     * allocated.
     */
    private LinkedList<String> buildParamsListThirdStep() {
        String aggregatedFile = new File(tempDir, AGGREGATED_FILE_TXT).getAbsolutePath();
        LinkedList<String> paramsList;
        if (isMemoryAllocated) {
            paramsList = new LinkedList<>(Arrays.asList(JAVA, G1_GARBAGE_COLLECTOR, MINIMUM_MEMORY, maximumMemory, JAR,
                    fsaJarPath, C_PARAMETER, fsaConfigFilePath, "-d", ".", MULTI_MODULE_SCAN, TRUE, MULTI_MODULE_TEMP_DIR,
                    tempDir.getAbsolutePath(), ENABLE_IMPACT_ANALYSIS, FALSE, MULTI_MODULE_AGGREGATED_FILE, aggregatedFile,
                    MULTI_MODULE_AGGREGATED, TRUE, VIA_DEBUG_PARAMETER, viaDebug));
        } else {
            paramsList = new LinkedList<>(Arrays.asList(JAVA, JAR, fsaJarPath, C_PARAMETER, fsaConfigFilePath,
                    "-d", ".", MULTI_MODULE_SCAN, TRUE, MULTI_MODULE_TEMP_DIR, tempDir.getAbsolutePath(), ENABLE_IMPACT_ANALYSIS,
                    FALSE, MULTI_MODULE_AGGREGATED_FILE, aggregatedFile, MULTI_MODULE_AGGREGATED, TRUE, VIA_DEBUG_PARAMETER, viaDebug));
        }
        if (productName != null) {
            paramsList.add(VIA_PRODUCT_NAME_PARAMETER);
            paramsList.add(productName);
        }
        return paramsList;
    }

    /**
     * Reads each result file with Jackson; files that fail to parse are logged and skipped, so the
     * list may be shorter than the input or empty.
     */
    private List<AgentProjectInfo> parseAndUnify(List<File> euaResults) {
        ObjectMapper objectMapper = new ObjectMapper();
        List<AgentProjectInfo> projects = new ArrayList<>();
        for (File file : euaResults) {
            try {
                AgentProjectInfo agentProjectInfo = objectMapper.readValue(file, AgentProjectInfo.class);
                if (agentProjectInfo != null) {
                    projects.add(agentProjectInfo);
                }
            } catch (IOException e) {
                logger.warn("Could not get eua result");
            }
        }
        return projects;
    }

    /**
     * One module scan as a task: invokeAll runs it in the pool and sequential mode calls it
     * directly; it updates the module's status and progress and may stop the console refresher.
     */
    class ExecuteFSA implements Callable<Void> {
        private String directory;
        private String[] args;
        private ModuleDetails moduleDetails;

        public ExecuteFSA(String directory, List<String> args, ModuleDetails moduleDetails) {
            this.directory = directory;
            // The list is copied into an array here, so later changes to the passed list do not
            // reach the task.
            this.args = args.toArray(new String[0]);
            this.moduleDetails = moduleDetails;
        }

        @Override
        public Void call() {
            // Marked in progress before starting so the table shows the module as running.
            moduleDetails.setScanStatus(ScanStatus.IN_PROGRESS);
            // Process output goes to the module's own log file.
            if (runFSA(directory, args, new File(moduleDetails.getLogFilePath()), moduleDetails.getAppPath(), moduleDetails)) {
                // Success forces both progress counters to 100 regardless of what the process
                // reported.
                moduleDetails.setTotalProgress("100");
                moduleDetails.setStepProgress("100");
                moduleDetails.updateProgress();
                // Threshold mode also records the 100 mark and resets the manager's timer.
                if (moduleDetails instanceof ModuleDetailsThreshold) {
                    moduleDetails.setProgressThreshold(ProgressThreshold.ONE_HUNDRED);
                    executorConsoleManager.resetTimer();
                }
                // isErrors separates a clean finish from one with logged errors; either kind with
                // errors turns on the table's error line.
                if (moduleDetails.isErrors()) {
                    logger.info("{} finished successfully but with some errors", moduleDetails.getModuleName());
                    moduleDetails.setScanStatus(ScanStatus.SUCCESS_WITH_ERRORS);
                    consoleOutput.setErrorLine(true);
                } else {
                    logger.info("{} finished successfully", moduleDetails.getModuleName());
                    moduleDetails.setScanStatus(ScanStatus.SUCCESS);
                }
            } else {
                // A failed process is classed the same way: FAILURE_WITH_ERRORS when errors were
                // logged, FAILURE otherwise.
                if (moduleDetails.isErrors()) {
                    logger.info("{} finished but some errors occurred ", moduleDetails.getModuleName());
                    moduleDetails.setScanStatus(ScanStatus.FAILURE_WITH_ERRORS);
                    consoleOutput.setErrorLine(true);
                } else {
                    logger.info("{} failed to run EUA", moduleDetails.getModuleName());
                    moduleDetails.setScanStatus(ScanStatus.FAILURE);
                }
                // Every failed run is shown as failed in the threshold table as well.
                moduleDetails.setProgressThreshold(ProgressThreshold.FAILED);
            }
            // The duration is the console's elapsed running time at the moment this task finishes.
            moduleDetails.setDurationTime(consoleOutput.getElapsedRunningTime());
            moduleDetails.writeFinishLines();
            // The first task to find every module complete stops the console refresher; tasks
            // that finish at the same moment see that it is stopped. The summary is printed
            // here only in the per-module flow, because runMultiModuleSecondStep prints its own
            // final summary.
            if (consoleOutput.isAllModulesComplete() && executorConsoleManager.finish()) {
                if (!isNewMultiModule) {
                    consoleOutput.printSummary();
                }
            }
            return null;

        }
    }
}
