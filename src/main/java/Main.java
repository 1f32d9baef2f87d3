/*
 * Entry point for the multi-module run. It parses the command line, then checks each argument and
 * rewrites the required file paths as absolute paths. It loads the setup file into a Properties
 * object, picks a logs folder and adds a rolling file appender for it. It then hands everything to
 * ViaMultiModule, which runs all modules, and exits with that run's code. Any failed check ends
 * the JVM at once through System.exit. The static thresholdLogs flag is set during validation and
 * must be final before ViaMultiModule is built.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.lorlerix.utils.files.PropertiesLoader;

public class Main {

    /**
     * Assigned in the static block only after the logback property is set, so it cannot be a plain
     * initializer above.
     */
    private static final Logger logger;
    private static final String FSA_JAR_PATH = "-fsaJarPath";
    private static final String C_PARAMETER = "-c";
    private static final String X_MODULE_PATH = "-xModulePath";
    private static final String LORLERIX_LOGS = "Lorlerix-Logs";
    private static final String LOGBACK_EUA_MULTI_MODULE_XML = "logback-EuaMultiModule.xml";
    private static final String DYNAMIC= "dynamic";
    private static final String THRESHOLD= "threshold";

    /**
     * Stays true unless statusDisplay is exactly "dynamic". It is read once, when ViaMultiModule
     * is constructed.
     */
    private static boolean thresholdLogs = true;


     static  {
        // Must run before the first LoggerFactory call, because logback reads this property when
        // it initializes. If it were set after getLogger, the named file would not be used for
        // configuration.
        System.setProperty("logback.configurationFile", LOGBACK_EUA_MULTI_MODULE_XML);
        logger = LoggerFactory.getLogger(Main.class);
    }

    private static final String EUA_NOTICE_ALL = "ALL";
    private static final String EUA_NOTICE_INFO = "INFORMATIONAL";
    private static final String EUA_NOTICE_NONE = "NONE";


    public static void main(String[] args) {
        CommandLineArgs commandLineArgs = new CommandLineArgs();
        commandLineArgs.parseCommandLine(args);
        // Returns only if every check passes, so from here on the setup file name is an absolute
        // path to a file that exists.
        checkCommandLineParameters(commandLineArgs);

        Properties properties = new Properties();

        String logsFolder;

        // A false result means an IOException was already logged inside the helper.
        if(getPropertiesFromSetupFile(commandLineArgs.getSetupFileName(), properties)) {
            // The file was readable but produced no entries, so there are no modules to run.
            if(properties.isEmpty()) {
                logger.error("The specified multi-module analysis setup file is empty. Effective Usage Analysis did not run.");
                System.exit(1);
            } else {
                logsFolder = commandLineArgs.logPath;
                // Without -logPath, logs go to a Lorlerix-Logs folder relative to the working
                // directory.
                if(StringUtils.isBlank(logsFolder)) {
                    //create Lorlerix-Logs folder in current path
                    logsFolder = createLogsDirectory();
                }
                // Null here means createLogsDirectory could not make the default folder. A
                // user-given logPath was already checked to exist and be writable.
                if(StringUtils.isNotEmpty(logsFolder)) {
                    ConsoleOutput.addRollingFileAppender(logsFolder);
                    ViaMultiModule viaMultiModule = new ViaMultiModule(commandLineArgs, thresholdLogs, properties, logsFolder);
                    int exitCode = viaMultiModule.runAllModules();
                    // Only the code -100 prints an extra notice line before the process exits with
                    // that same code.
                    EuaNoticePrint(exitCode);
                    System.exit(exitCode);
                }
                else {
                    logger.error("Failed to create folder for logs. Effective Usage Analysis did not run.");
                    System.exit(1);
                }
            }
        } else {
            // getPropertiesFromSetupFile failed
            System.exit(1);
        }
    }

    private static void EuaNoticePrint(int exitCode) {
        if (exitCode== -100)
            System.out.println("Process finished with exit code [-100] EUA NOTICE");
    }

    /**
     * The checks run in a fixed order and each failure exits at once, so only the first problem is
     * reported. The three required paths also go through getFullFilePath, which exits if the path
     * does not exist.
     */
    private static void checkCommandLineParameters(CommandLineArgs commandLineArgs) {
        String error = "The {} parameter is missing or invalid. Please specify the required value.";
        if(StringUtils.isEmpty(commandLineArgs.fsaJarPath)) {
            logger.error(error, FSA_JAR_PATH);
            System.exit(1);
        } else {
            commandLineArgs.fsaJarPath = getFullFilePath(commandLineArgs.fsaJarPath);
        }

        if(StringUtils.isEmpty(commandLineArgs.getConfigFilePath())){
            logger.error(error, C_PARAMETER);
            System.exit(1);
        } else {
            commandLineArgs.setConfigFilePath(getFullFilePath(commandLineArgs.getConfigFilePath()));
        }

        if(StringUtils.isEmpty(commandLineArgs.getSetupFileName())) {
            logger.error(error, X_MODULE_PATH);
            System.exit(1);
        } else {
            commandLineArgs.setSetupFileName(getFullFilePath(commandLineArgs.getSetupFileName()));
        }

        // Both comparisons are case-sensitive, so only the exact values "dynamic" and "threshold"
        // pass.
        if(commandLineArgs.statusDisplay.equals(DYNAMIC)){
            thresholdLogs = false;
        } else{
            // validate statusDisplay command attribute
            if (!commandLineArgs.statusDisplay.equals(THRESHOLD)) {
                logger.warn("{} is not valid statusDisplay. Please choose dynamic or threshold.", commandLineArgs.statusDisplay);
                System.exit(1);
            }
        }

        //validate logPath value
        if(StringUtils.isNotBlank(commandLineArgs.logPath)) {
            // A logPath is never created here, unlike the default folder. It must already exist
            // and be writable.
            File file = new File(commandLineArgs.logPath);
            if(!file.exists()) {
                logger.error("Multi-module analysis could not determine the specified logPath for projects. Please review the specified logPath parameter value.");
                System.exit(1);
            }

            //check write permissions for path
            if(!file.canWrite()) {
                logger.error("Logs cannot be saved to the the specified logPath using the current write permissions. Please review the specified logPath and related access permissions.");
                System.exit(1);
            }
        }

        //validate valid numOfProcesses parameter
        if(StringUtils.isNotBlank(commandLineArgs.numOfProcesses)) {
            // The accepted range is 2 to 8 inclusive, so "1" and "9" both exit. A non-numeric
            // value makes parseInt throw NumberFormatException, which this method does not catch.
            int numberOfProcesses = Integer.parseInt(commandLineArgs.numOfProcesses);
            if (numberOfProcesses < 2 || numberOfProcesses > 8) {
                logger.error("-numProcesses is not valid, valid values are between 2 to 8 inclusive.");
                System.exit(1);
            }
        }

        //validate processMemoryAllocation
        if(StringUtils.isNotBlank(commandLineArgs.processMemoryAllocation)) {
            // Parsed as a float, so "1.5" is accepted and "0.5" exits.
            float processMemoryAllocation = Float.parseFloat(commandLineArgs.processMemoryAllocation);
            if(processMemoryAllocation < 1) {
                logger.error("-processMemoryAllocation is not valid (Note: value is given in GigaBytes), minimum value is 1G (1).");
                System.exit(1);
            }
        }
        //Validate optional ignoreEUA notices
        if  (StringUtils.isNotBlank(commandLineArgs.ignoreEuaNotices) && (!isValidIgnoreEuaNotices(commandLineArgs.ignoreEuaNotices))){
            logger.error("-ignoreEuaNotices is not valid, \"all\", \"none\" or \"inofrmational\".");
            System.out.println("Process finished with exit code -200");
            System.exit(-200);
        }
    }

    private static boolean isValidIgnoreEuaNotices(String ignoreEuaNotices) {
        // Upper-casing makes the match case-insensitive, so "all", "All" and "ALL" all pass.
        ignoreEuaNotices = ignoreEuaNotices.toUpperCase();
        return (ignoreEuaNotices.equals(EUA_NOTICE_ALL) || ignoreEuaNotices.equals(EUA_NOTICE_INFO) || ignoreEuaNotices.equals(EUA_NOTICE_NONE));
    }


    private static boolean getPropertiesFromSetupFile(String setupFilePath, Properties properties) {
        try {
            // Results go back through the caller's Properties object, and the boolean only reports
            // whether reading succeeded.
            final FileInputStream inputStream = new FileInputStream(setupFilePath);
            properties.putAll(PropertiesLoader.loadAndParseConfFile(inputStream));
            inputStream.close();
            return true;
        } catch (IOException e) {
            logger.error("The file specified for storing multi-module analysis results is invalid. Please specify a valid filename");
            return false;
        }
    }

    /**
     * Returns the relative folder name, not an absolute path. An existing folder is reused as it
     * is, and null is returned only when mkdir fails.
     */
    private static String createLogsDirectory() {
        String logsFolder = LORLERIX_LOGS;
        File folder = new File(logsFolder);
        if(!folder.exists()) {
            if(folder.mkdir()) {
                return logsFolder;
            } else {
                logsFolder=null;
            }
        }
        return logsFolder;
    }

    /**
     * Never returns for a missing path, because it exits instead. A relative path is resolved
     * against the working directory.
     */
    private static String getFullFilePath(String path) {
        File file = new File(path);
        if(!file.exists()) {
            logger.error("Effective usage analysis could not run, the file {} does not exists.", path);
            System.exit(1);
        }
        return file.getAbsolutePath();
    }



}
