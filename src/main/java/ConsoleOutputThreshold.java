/*
 * Replaces the redrawn table with a compact, append-only report. A section is printed only on a
 * run where some unfinished module has crossed a progress threshold, and it lists module indexes
 * grouped under each ProgressThreshold value. Runs with no such change print nothing and set
 * printSection instead. printSummary prints a final table, with status, duration and log name per
 * module, around the collected logs.
 */
import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class ConsoleOutputThreshold extends ConsoleOutput {

	private static final String COMMA = ", ";
	private static final String SPACE = " ";
	public static final String EMPTY_STRING = "";
	private static String DASH_SEPARATOR;
	private static final String DASH = "-";
	private static final String STATUS_ANALYSIS_IN_PROGRESS = "[Status: analysis in progress]";

	private ProgressThreshold[] progressThresholdValues = ProgressThreshold.class.getEnumConstants();

	public ConsoleOutputThreshold(Collection<ModuleDetails> modules, String error) {
		// The parent constructor's call to firstLinePattern already dispatches to the override
		// below, so the padded header drives the parent's sizing before the separators are
		// replaced here.
		super(modules, error);
		printSection = false;
		// The completed timeline is built at construction, but its time fields are fixed width, so
		// its length plus 60 gives a stable separator width.
		SECTION_SEPARATOR = StringUtils.repeat(EQUALS_SIGN, getTimeLine(StatusProgress.COMPLETED).length() + 60);
		asteriskSeparator = StringUtils.repeat(ASTERISK, SECTION_SEPARATOR.length());
		DASH_SEPARATOR = StringUtils.repeat(DASH, SECTION_SEPARATOR.length());
	}

	@Override
	public void printSummary() {
		finalTablePrint();
		printAllLogs();
		ELAPSED ="Duration";
		finalTablePrint();
	}

	@Override
	protected String firstLinePattern() {
		// Each of the three middle headers is right-padded to 30 characters, e.g. Project (7
		// characters) gains 23 spaces.
		return NUMBER_SIGN + DOUBLE_TAB + StringUtils.rightPad(project, 30) + StringUtils.rightPad(COMPLETION_STATUS, 30) +
		StringUtils.rightPad(ELAPSED, 30) + LOG;
	}

	@Override
	protected void firstTablePrint() {
		System.out.println(error);
		System.out.println(getTimeLine(StatusProgress.STARTED));
		System.out.println(firstLinePattern());
		System.out.println(SECTION_SEPARATOR);
		for(ModuleDetails moduleDetails : modules) {
			System.out.println(moduleDetails.toString());
		}
		System.out.println(DASH_SEPARATOR);
		System.out.println(STATUS_ANALYSIS_IN_PROGRESS);
	}

	@Override
	protected void printTableSection() {
		if(isOneModulesChangeProgressThreshold()) {
			printSection = false;
			// Clearing every module's change flag before printing means the next run stays silent
			// until some module reports a new change.
			changeAllModulesProgressThreshold();
			System.out.println(SECTION_SEPARATOR);
			if(isAllModulesComplete()) {
				System.out.println(getTimeLine(StatusProgress.COMPLETED));
			}else {
				System.out.println(getTimeLine(StatusProgress.RUNNING));
			}
			System.out.println(SECTION_SEPARATOR);
			for(ProgressThreshold progressThreshold : progressThresholdValues) {
				String thresholdLine = (progressThreshold.toString() + ": ");
				for(ModuleDetails moduleDetails : modules) {
					if(moduleDetails.getProgressThreshold() == progressThreshold) {
						// Example: modules 1 and 3 at the same threshold build '<threshold>: 1, 3,
						// ', which is trimmed to '<threshold>: 1, 3'. A threshold with no modules
						// prints just its name and colon.
						thresholdLine = thresholdLine + moduleDetails.getIndex() + COMMA;
					}
				}
				System.out.println(removeEndComma(thresholdLine));
			}
			System.out.println(DASH_SEPARATOR);
			System.out.println(STATUS_ANALYSIS_IN_PROGRESS);
		}else {
			// No change this run: nothing is printed, and the flag makes
			// ExecutorConsoleManager.resetTimer restart the schedule at once.
			printSection = true;
		}
	}

	@Override
	protected String getTimeLine(StatusProgress statusProgress) {
		String lineToPrint = "Effective Usage Analysis [";
		if(statusProgress == StatusProgress.COMPLETED || statusProgress == StatusProgress.RUNNING) {
			String stringToAdd = EMPTY_STRING;
			if(statusProgress == StatusProgress.RUNNING) {
				stringToAdd = "updated ";
			}
			Date completeDate = new Date();
			lineToPrint =
					lineToPrint + statusProgress.toString() + DASH_WITH_SPACES +
					stringToAdd + convertDateToString(completeDate) + CLOSE_SQUARE_BRACKET + DOUBLE_TAB +
						"Start: " + convertDateToString(startingTime) + " Duration: " + computeDiff(startingTime,completeDate);
		}else {
			lineToPrint =
					lineToPrint + "STARTED" + DASH_WITH_SPACES + convertDateToString(startingTime) + CLOSE_SQUARE_BRACKET;
		}
		return lineToPrint;
	}

	private void finalTablePrint() {
		System.out.println(SECTION_SEPARATOR);
		System.out.println(getTimeLine(StatusProgress.COMPLETED));
		System.out.println(firstLinePattern());
		System.out.println(SECTION_SEPARATOR);
		for(ModuleDetails moduleDetails : modules) {
			System.out.println(moduleDetails.toString() + DOUBLE_TAB + moduleDetails.getScanStatus() +
					StringUtils.repeat(SPACE, COMPLETION_STATUS.length()- moduleDetails.getScanStatus().toString().length()) +
					DOUBLE_TAB + moduleDetails.getDurationTime() + DOUBLE_TAB + moduleDetails.getLogFileName());
		}
		printErrorLine();
		System.out.println(SECTION_SEPARATOR);
	}

	private String removeEndComma(String line) {
		if(line.endsWith(COMMA)) {
			return line.substring(0, line.length() - COMMA.length());
		}
		return line;
	}

	private void changeAllModulesProgressThreshold() {
		for(ModuleDetails moduleDetails : modules) {
			moduleDetails.setProgressThresholdChanged(false);
		}
	}

}
