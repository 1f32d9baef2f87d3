/*
 * Redraws a console status table for a collection of analysis modules, prints their collected logs
 * at the end, and separately attaches a size-rolled log file to the root logger. The constructor
 * sizes column headers and separators once from the modules and writes them into static fields, so
 * the layout is shared by every instance and subclass. As a Runnable, each run clears the console
 * and reprints the error header, a timeline, the header row and one row per module from its
 * toString. The summary methods reprint the table around each module's EUA and FSA logs.
 */
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.filter.ThresholdFilter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;
import ch.qos.logback.core.util.FileSize;

import java.io.IOException;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsoleOutput implements Runnable {

	public static final String NUMBER_SIGN = "#";
	public static final String SDF_FORMAT = "HH:mm:ss";
	public static final String TAB = "\t";
	public static final long MAX_SIZE = 10485760L; // 10 MB
	public static final String LOG_DATE_PATTERN = "xModuleAnalyzerLog_%d{yyyy-MM-dd-HH-mm}";
	public static final String APPENDER = "fileAppender";
	public static final String DATE_PATTERN = "ddMMyyyy_hhmm";
	public static final String LOG_EXTENSION = ".log";
	public static final String DEBUG = "DEBUG";
	public static final String X_MODULE_ANALYZER_LOG = "xModuleAnalyzerLog_";

	private static String PROGRESS = "Progress";
	private static final String EMPTY_STRING = "";
	private static final String SPACE = " ";
	private static final String COLON = ":";
	private static final String CMD = "cmd";
	private static final String C_COMMAND = "/c";
	private static final String CLS = "cls";
	protected static final String DASH_WITH_SPACES = " - ";
	protected static final String COMPLETION_STATUS = "Completion Status";
	protected static final String EQUALS_SIGN = "=";
	protected static final String ASTERISK = "*";
	protected static String SECTION_SEPARATOR;
	protected String asteriskSeparator;
	protected static String ELAPSED = "Elapsed ";
	protected static String LOG = "Log";
	protected static final String DOUBLE_TAB = "\t\t";
	protected static final String OPEN_SQUARE_BRACKET = "[";
	protected static final String CLOSE_SQUARE_BRACKET = "]";


	private final Logger logger = LoggerFactory.getLogger(ConsoleOutput.class);
	private final boolean windowsOs = CommandLineProcess.isWindows();
	protected Collection<ModuleDetails> modules;
	protected Date startingTime = new Date();
	protected boolean printSection = false;
	protected String error;
	protected boolean errorLine = false;
	/**
	 * Counter used only by addDeltaCurrentTime; it starts at -10 so that a first call with a delta
	 * of 10 yields 00:00:00.
	 */
	protected int seconds = -10;
	protected int minutes = 0;
	protected int hours = 0;
	protected static String project = "Project";

	public ConsoleOutput(Collection<ModuleDetails> modules, String error) {
		this.modules = modules;
		this.error = error;
		// Pads the Progress header to the width of the first module's progress text so the columns
		// line up. The collection must not be empty, since next() on an empty one throws
		// NoSuchElementException. A progress text shorter than the header adds no padding, because
		// repeat returns an empty string for a count of zero or less.
		PROGRESS = PROGRESS + StringUtils.repeat(SPACE, modules.iterator().next().getProgress().length() - PROGRESS.length());
		organizeLogSpaces();
		// Each tab in the header counts as one character here, so the '=' line is the header's
		// character count plus 80, not its on-screen width plus 80.
		SECTION_SEPARATOR = StringUtils.repeat(EQUALS_SIGN, firstLinePattern().length() + 80);
		asteriskSeparator = StringUtils.repeat(ASTERISK, SECTION_SEPARATOR.length());
	}
	
	protected String firstLinePattern() {
		return NUMBER_SIGN + DOUBLE_TAB + project + DOUBLE_TAB + PROGRESS + DOUBLE_TAB + COMPLETION_STATUS +
				DOUBLE_TAB + ELAPSED + DOUBLE_TAB + LOG;
	}
	
	protected void printErrorLine() {
		if(errorLine) {
			System.out.println("( * ) Examine related log for errors encountered during analysis");
		}
	}
	
	protected void firstTablePrint() {
		printTableSection();
	}

	protected void printTableSection() {
		try {
			// On Windows the cls built-in has to run through cmd with inherited IO to clear this
			// console, and waitFor keeps the table from printing before the clear ends. Elsewhere,
			// the ANSI sequences move the cursor home and erase the screen.
			if (windowsOs) {
				new ProcessBuilder(CMD, C_COMMAND, CLS)
						.inheritIO()
						.start()
						.waitFor();
			} else {
				System.out.print("\033[H\033[2J");
				System.out.flush();
			}
			System.out.println(error);
			printStatusTable();
		} catch (IOException | InterruptedException e) {
			logger.debug("Failed to clear the console");
		}

	}

	private void printStatusTable() {
		if(isAllModulesComplete()) {
			System.out.println(getTimeLine(StatusProgress.COMPLETED));
		}else {
			System.out.println(getTimeLine(StatusProgress.STARTED));
		}
		System.out.println(firstLinePattern());
		System.out.println(SECTION_SEPARATOR);
		for(ModuleDetails moduleDetails : modules) {
			System.out.println(moduleDetails.toString());
		}
		System.out.println(SECTION_SEPARATOR);
		printErrorLine();
	}

	protected String addDeltaCurrentTime(int delta) {
		// Seconds roll over to the next minute only when seconds plus delta is exactly 60, e.g.
		// 00:00:50 plus 10 gives 00:01:00. Minutes roll into hours the same way, and hours keep
		// growing.
		if (seconds + delta == 60){
			seconds = 0;
			if(minutes + 1 == 60) {
				minutes = 0;
				hours = hours + 1;
			}else {
				minutes++;
			}
		} else {
			seconds = seconds + delta;
		}
		return addZeroPrefix(hours) + COLON + addZeroPrefix(minutes) + COLON + addZeroPrefix(seconds);
	}

	@Override
	public void run() {
		printTableSection();
	}

	public String getElapsedRunningTime() {
		return computeDiff(startingTime, new Date());
	}

	public boolean isAllModulesComplete() {
		for(ModuleDetails moduleDetails : modules) {
			// Only IN_PROGRESS and PENDING count as unfinished, so any other status counts as
			// done, and an empty collection counts as complete.
			if(moduleDetails.getScanStatus() == ScanStatus.IN_PROGRESS || moduleDetails.getScanStatus() == ScanStatus.PENDING) {
				return false;
			}
		}
		return true;
	}

	public boolean isPrintSection() {
		return printSection;
	}

	public void printSummary() {
		printTableSection();
		printAllLogs();
		// ELAPSED is static and is never set back, so the second table and every later header, in
		// any instance, read Duration.
		ELAPSED ="Duration";
		printStatusTable();
	}
	
	public void printFinalSummary() {
		printTableSection();
		printStatusTable();
	}

	protected void printAllLogs() {
		for (ModuleDetails moduleDetails : modules) {
			System.out.println(asteriskSeparator);
			System.out.println(NUMBER_SIGN + moduleDetails.getIndex() + SPACE + moduleDetails.getModuleName().trim() + " Summary file: " + moduleDetails.getLogFilePath());
			System.out.println("EUA Results");
			System.out.println(asteriskSeparator);
			if(moduleDetails.getEuaLogs().isEmpty()) {
				System.out.println("Effective usage analysis could not run. Please see the FSA logs.");
			}else {
				printLines(moduleDetails.getEuaLogs());
			}
			System.out.println(asteriskSeparator);
			System.out.println("FSA Log");
			System.out.println(asteriskSeparator);
			if(moduleDetails.getFsaLogs().isEmpty()) {
				System.out.println("FSA could not run.");
			}else {
				printLines(moduleDetails.getFsaLogs());
			}
		}
		System.out.println(asteriskSeparator);
	}

	private void printLines(List<String> lines) {
		lines.forEach(line -> System.out.println(line));
	}

	private String addZeroPrefix(long number) {
		if(number >= 10) {
			return number+EMPTY_STRING;
		}
		return "0" + number;
	}

	private void organizeLogSpaces() {
		// Example: log names of 12 and 20 characters give a maximum of 20, so Log (3 characters)
		// gains 17 spaces. Because the padded value is static, a later instance adds spaces only
		// when its longest name is longer still.
		int maxLogPathName = -1;
		for(ModuleDetails moduleDetails : modules) {
			if(moduleDetails.getLogFileName().length() > maxLogPathName) {
				maxLogPathName = moduleDetails.getLogFileName().length();
			}
		}
		LOG = LOG + StringUtils.repeat(SPACE, maxLogPathName - LOG.length());
	}

	protected String convertDateToString(Date date) {
		DateFormat dateFormat = new SimpleDateFormat(SDF_FORMAT);
		return dateFormat.format(date);
	}

	protected String getTimeLine(StatusProgress statusProgress) {
		String lineToPrint = "Effective Usage Analysis [";
		Date date = startingTime;
		// Only COMPLETED shows the current time; STARTED and any other status show when this
		// object was created.
		if(statusProgress == StatusProgress.COMPLETED) {
			date = new Date();
		}
		lineToPrint = lineToPrint + statusProgress.toString() + DASH_WITH_SPACES +
				convertDateToString(date) + CLOSE_SQUARE_BRACKET;
		return lineToPrint;
	}

	public boolean isOneModulesChangeProgressThreshold() {
		for(ModuleDetails moduleDetails : modules) {
			// Modules already at FAILED or ONE_HUNDRED are skipped, so their change flag never
			// triggers a redraw; the first other module with its flag set returns true.
			if(moduleDetails.getProgressThreshold() != ProgressThreshold.FAILED &&
					moduleDetails.getProgressThreshold() != ProgressThreshold.ONE_HUNDRED) {
				if(moduleDetails.isProgressThresholdChanged()) {
					return true;
				}
			}
		}
		return false;
	}

	public String computeDiff(Date startDate, Date currentDate) {
		long diffInMillies = currentDate.getTime() - startDate.getTime();
		// TimeUnit constants are declared from NANOSECONDS up to DAYS, so the reversed list runs
		// from the largest unit down, and each unit takes the whole count of what remains.
		// Example: 3,723,500 ms gives 1 hour, 2 minutes and 3 seconds, printed as 01:02:03. Whole
		// days are split off first, so 26 hours show as 02.
		List<TimeUnit> units = new ArrayList<>(EnumSet.allOf(TimeUnit.class));
		Collections.reverse(units);
		Map<TimeUnit,Long> unitToNumber = new LinkedHashMap<TimeUnit,Long>();
		long milliesRest = diffInMillies;
		for ( TimeUnit unit : units ) {
			long diff = unit.convert(milliesRest,TimeUnit.MILLISECONDS);
			long diffInMilliesForUnit = unit.toMillis(diff);
			milliesRest = milliesRest - diffInMilliesForUnit;
			unitToNumber.put(unit,diff);
		}
		return addZeroPrefix(unitToNumber.get(TimeUnit.HOURS)) + COLON + addZeroPrefix(unitToNumber.get(TimeUnit.MINUTES)) + COLON +
						addZeroPrefix(unitToNumber.get(TimeUnit.SECONDS));
	}

	public void setErrorLine(boolean errorLine) {
		this.errorLine = errorLine;
    }

    public static void addRollingFileAppender(String logsFolder) {

        LoggerContext lc = (LoggerContext)LoggerFactory.getILoggerFactory();
        RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<ILoggingEvent>();
        appender.setName(APPENDER);
        // The active file sits in logsFolder and is named from the current time with the
        // ddMMyyyy_hhmm pattern, where hh is the 12-hour clock.
        String logFilePath = Paths.get(logsFolder,X_MODULE_ANALYZER_LOG + new SimpleDateFormat(DATE_PATTERN).format(new Date()) + LOG_EXTENSION).toAbsolutePath().toString();
        appender.setFile(logFilePath);
        appender.setContext(lc);

        // create a level filter
        ThresholdFilter filter = new ThresholdFilter();
        filter.setLevel(DEBUG);
        filter.start();

        // create an encoder
        PatternLayoutEncoder ple = new PatternLayoutEncoder();
        ple.setPattern("[%level] [%d{\"yyyy-MM-dd HH:mm:ss,SSS Z\"}] - %msg%n");
        ple.setContext(lc);
        ple.start();

        // create a new TimeBasedRollingPolicy
        TimeBasedRollingPolicy rollingPolicy = new TimeBasedRollingPolicy();
        // Rolled-over files take this minute-stamped pattern name in the same folder.
        logFilePath = Paths.get(logsFolder,LOG_DATE_PATTERN + LOG_EXTENSION).toAbsolutePath().toString();
        rollingPolicy.setFileNamePattern(logFilePath);
        rollingPolicy.setContext(lc);
        // the parent is the appender to be rolled over
        rollingPolicy.setParent(appender);
        rollingPolicy.start();

        // define a size based triggering policy
        SizeBasedTriggeringPolicy<ILoggingEvent> triggerPolicy = new SizeBasedTriggeringPolicy<ILoggingEvent>();
        triggerPolicy.setMaxFileSize(new FileSize(MAX_SIZE));
        triggerPolicy.start();

        // add all objects to the appender
        appender.addFilter(filter);
        appender.setEncoder(ple);
        appender.setRollingPolicy(rollingPolicy);
        appender.setTriggeringPolicy(triggerPolicy);
        appender.start();

        // retrieve the root logger
        ch.qos.logback.classic.Logger logger = lc.getLogger(Logger.ROOT_LOGGER_NAME);
        // Attaching to the root logger sends events from every logger that reaches root into this
        // file, in addition to any appenders already attached there.
        logger.addAppender(appender);
    }
}
