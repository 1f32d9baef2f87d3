/*
 * Holds one module's row in a progress table: name, progress text, scan status, duration and log
 * file. toString formats those values into fixed-width columns. The five-argument constructor sets
 * every display field. The three-argument one sets only directory, appPath and projType.
 * setProgressThresholdByInteger maps a percentage to the nearest threshold at or below it and
 * raises progressThresholdChanged, which callers clear through its setter. writeLogs replaces the
 * log file's contents, and writeFinishLines then appends a trailer to it.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ModuleDetails {

    private static final String SPACE = " ";

    /**
     * Trailer text that writeFinishLines appends after two blank lines.
     */
    private static final String LOGS_FINALIZED = "Logs is finalized";

    //table string format classes
    protected static final String DOUBLE_TAB = "\t\t";
    protected static final String OPEN_SQUARE_BRACKET = "[";
    protected static final String CLOSE_SQUARE_BRACKET = "]";

    //progress variables string format
    private static final String START_PROGRESS_STATE = "000";
    private static final String DASH_SEPARATORS = "--------";

    //CLI details
    private  String directory;
    private  String appPath;

    //module details
    private String moduleName;
    private String projType;
    private String totalProgress;
    private String stepProgress;

    private String progress;

    private ScanStatus scanStatus;
    private String scanStatusName;
    private String durationTime;

    private String logFilePath;
    private List<String> euaLogs;
    private List<String> fsaLogs;
    private String logFileName;

    //status Progress Values
    private ProgressThreshold[] progressThresholdValues = ProgressThreshold.class.getEnumConstants();

    //Progress Threshold table data
    protected int index;
    protected ProgressThreshold progressThreshold = ProgressThreshold.ZERO;
    /**
     * Raised only by setProgressThresholdByInteger. Nothing in this class clears it, so the caller
     * must reset it with the setter.
     */
    protected boolean progressThresholdChanged = false;
    protected boolean errors = true;


    public ModuleDetails(String directory, String appPath, String moduleName,
                         String logFilePath, int index){

        this.directory = directory;
        this.appPath = appPath;

        this.moduleName= moduleName;

        this.totalProgress = START_PROGRESS_STATE;
        this.stepProgress = START_PROGRESS_STATE;
        //current progress state display
        updateProgress();
        //completion status & time
        this.scanStatus = ScanStatus.PENDING;
        //completion status string padding
        setCompletionStatusName();
        this.durationTime = DASH_SEPARATORS;
        //logs display

        this.logFilePath = logFilePath;
        // Keeps only the last path component, so "logs/mod.log" becomes "mod.log".
        this.logFileName = new File (logFilePath).getName();
        this.euaLogs = new LinkedList<>();
        this.fsaLogs = new LinkedList<>();
        this.index = index;
    }

    /**
     * Leaves moduleName, progress, scanStatus, the log fields and both log lists unset.
     */
    public ModuleDetails(String directory, String appPath, String projType){
        this.directory = directory;
        this.appPath = appPath;
        this.projType = projType;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getProgress() {
        return progress;
    }

    public ScanStatus  getScanStatus() {
        return scanStatus;
    }


    public String getDurationTime() {
        return durationTime;
    }

    public String getLogFilePath(){
        return logFilePath;
    }


    public List<String> getEuaLogs() {
        return euaLogs;
    }

    public List<String> getFsaLogs() {
        return fsaLogs;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setScanStatus(ScanStatus scanStatus){
        this.scanStatus = scanStatus;
        // Keeps the padded label in step with the new status.
        setCompletionStatusName();
    }


    public void setDurationTime(String durationTime) {
        this.durationTime = durationTime;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    private void setCompletionStatusName() {
        // Pads the label to the 17-character width of "Completion Status". For example, "Pending"
        // (7 characters) gets 10 spaces and "Success ( * )" (13) gets 4.
        this.scanStatusName = scanStatus.toString() + StringUtils.repeat(SPACE, "Completion Status".length() -
                scanStatus.toString().length());
    }

    /**
     * Does not rebuild the progress text; call updateProgress afterwards.
     */
    public void setTotalProgress(String totalProgress) {
        this.totalProgress = totalProgress;
    }


    public void setStepProgress(String stepProgress) {
        this.stepProgress = stepProgress;
    }

    public ProgressThreshold getProgressThreshold() {
        return progressThreshold;
    }


    public int getIndex() {
        return index;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    /**
     * For num from 0 to 100 this picks the largest threshold at or below num. For num = 30, index
     * 0 (0) and index 1 (25) do not stop the loop, index 2 (50) is above 30, so index 1
     * (TWENTY_FIVE) is chosen. The changed flag is raised only when the threshold actually
     * differs.
     */
    public void setProgressThresholdByInteger(int num) {
        ProgressThreshold progressThresholdPrev = this.progressThreshold;

        for (int i=0; i<progressThresholdValues.length;i++){
            if (num == progressThresholdValues[i].getValue()) {
                this.progressThreshold = progressThresholdValues[i];
                break;
            } else if (num < progressThresholdValues[i].getValue()){
                this.progressThreshold = progressThresholdValues[i-1];
                break;
            }
        }

        if (progressThresholdPrev != this.progressThreshold) {
            this.progressThresholdChanged = true;
        }
    }


    public void setProgressThreshold(ProgressThreshold progressThreshold) {
        this.progressThreshold = progressThreshold;
    }

    public boolean isProgressThresholdChanged() {
        return progressThresholdChanged;
    }

    public void setProgressThresholdChanged(boolean progressThresholdChanged) {
        this.progressThresholdChanged = progressThresholdChanged;
    }

    public String getLogFileName() {
        return logFileName;
    }

    public boolean isErrors() {
        return errors;
    }

    public void setErrors(boolean errors) {
        this.errors = errors;
    }

    public String getProjType() {
        return projType;
    }

    public void setProjType(String projType) {
        this.projType = projType;
    }

    public String getDirectory() {
        return directory;
    }

    public void updateProgress() {
        // Built first only to measure its length, which sizes the padding used for the 100 case.
        String endLine = "% (" + stepProgress + "% of step)";
        // At 100 the step part is swapped for the same number of spaces, 16 when stepProgress is
        // "000", so the column keeps its width.
        if(this.totalProgress.equals("100")){
            this.progress = this.totalProgress + "%" + StringUtils.repeat(SPACE, endLine.length());
        } else {
            this.progress = this.totalProgress + "% (" + stepProgress + "% of step)";
        }

    }

    public void writeLogs(List<String> lines){
        // Opening without append empties the file, so writeLogs must come before writeFinishLines.
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(this.logFilePath))) {
            for(String line : lines){
                bufferedWriter.write(line);
                bufferedWriter.newLine();
            }
        } catch (IOException e) {
            // write failures are ignored
        }
    }

    public void writeFinishLines(){
        // Opens in append mode so the trailer follows the existing lines.
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(this.logFilePath,true))) {
            bufferedWriter.newLine();
            bufferedWriter.newLine();
            bufferedWriter.write(LOGS_FINALIZED);
        } catch (IOException e) {
            // write failures are ignored
        }
    }

    @Override
    public String toString(){
        String logName = DASH_SEPARATORS;
        // A log name appears only for the four finished statuses. Pending and In-Progress rows
        // show dashes.
        if( this.scanStatus == ScanStatus.SUCCESS || this.scanStatus == ScanStatus.FAILURE
                || this.scanStatus == ScanStatus.SUCCESS_WITH_ERRORS || this.scanStatus == ScanStatus.FAILURE_WITH_ERRORS) {
            logName = this.logFileName;
        }
        // Each column is right-padded to 30 characters. Longer values are not cut, so they push
        // the later columns to the right.
        return OPEN_SQUARE_BRACKET + this.index + CLOSE_SQUARE_BRACKET + DOUBLE_TAB
                + StringUtils.rightPad(this.moduleName, 30)
                + StringUtils.rightPad(this.scanStatusName, 30)
                + StringUtils.rightPad(this.durationTime, 30)
               + logName;
    }

}
