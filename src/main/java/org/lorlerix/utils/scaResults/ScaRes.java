/*
 * Gathers resolution-stage results into one shared ScaResultsDTO, which holds record lists keyed
 * by path, tag lists keyed by pm name, and success and failure counts keyed by stage. The file
 * path comes from an environment variable, or else a system property of the same name. The
 * constructor reloads an existing file, so new records add to earlier ones. addProjRes,
 * addSkippedRes and addCmdFailure each fill a ScaResObjDTO, cap its message and pass it to
 * addResObject, which stamps it and drops repeats. Nothing reaches disk until storeResults runs.
 */
package org.lorlerix.utils.scaResults;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.lorlerix.utils.files.FilesUtils;
import org.lorlerix.utils.logger.LoggerFactory;
import org.lorlerix.utils.scaResults.dto.CmdRes;
import org.lorlerix.utils.scaResults.dto.ScaResObjDTO;
import org.lorlerix.utils.scaResults.dto.ScaResultsDTO;
import org.lorlerix.utils.scaResults.enums.LevelEnum;
import org.lorlerix.utils.scaResults.enums.ResTypeEnum;
import org.lorlerix.utils.scaResults.enums.StageEnum;
import org.lorlerix.utils.scaResults.enums.ToolEnum;
import org.lorlerix.utils.scaResults.enums.TypeEnum;

public class ScaRes {
    private static ScaRes scaResInstance = null;
    private String resFile;
    protected ScaResultsDTO resObjects;
    /**
     * Maximum stored message length, counting the three-dot suffix that limitResMsg adds.
     */
    private static final int resMsgLimit = 400;
    /**
     * Becomes true after a write completes and is never set back, so it tells whether any
     * storeResults call succeeded.
     */
    private boolean stored = false;
    private final static Logger logger = LoggerFactory.getLogger(ScaRes.class);
    private ScaRes() {
        // Empty maps stay in use when no path is set, the file is absent or loading returns null,
        // so the add methods always have a root object to fill.
        ScaResultsDTO resObjs = new ScaResultsDTO();
        setResFile();
        if (StringUtils.isNotBlank(resFile) && Files.exists(Paths.get(resFile))) {
            logger.debug("Trying to load the results file: {}", resFile);
            resObjs = FilesUtils.mapFileToClass(new File(resFile), ScaResultsDTO.class);
            if (resObjs == null) {
                logger.error("Failed to load the results file {}", resFile);
                resObjs = new ScaResultsDTO();
            }
        }
        this.resObjects = resObjs;
    }
    /**
     * Builds the instance on first use only, and later calls return that same object.
     */
    public static ScaRes getInstance() {
        if (ScaRes.scaResInstance == null) {
            initResults();
        }
        return ScaRes.scaResInstance;
    }
    /**
     * Replaces the shared instance, dropping records not yet stored and re-reading the file as it
     * is now.
     */
    public static void initResults() {
        ScaRes.scaResInstance = new ScaRes();
    }
    /**
     * The environment variable wins over the system property. If both are blank, resFile becomes
     * empty and storeResults writes nothing.
     */
    private void setResFile() {
        resFile = System.getenv("MEND_SCA_RESULTS_FILE");
        if (StringUtils.isBlank(resFile)) {
            resFile = System.getProperty("MEND_SCA_RESULTS_FILE");
        }
        if (StringUtils.isBlank(resFile)) {
            resFile = "";
        }
    }
    /**
     * Returns null for a path with no records, otherwise the stored list itself.
     */
    public List<ScaResObjDTO> resOfPath(String path) {
        return resObjects.getResults().get(path);
    }
    /**
     * Overwrites the caller's time and tool before comparing. Because ScaResObjDTO.equals ignores
     * time, the same outcome reported twice for one path keeps only the first record and its
     * timestamp.
     */
    public void addResObject(String path, ScaResObjDTO resObject) {
        //extend resObject with time and tool
        resObject.setTime(Instant.now().toString());
        resObject.setTool(ToolEnum.UA.toString());
        if (resObjects.getResults().get(path) == null) {
            resObjects.getResults().put(path, new ArrayList<ScaResObjDTO>() {{
                add(resObject);
            }});
        } else if (resObjects.getResults().get(path).stream()
                .noneMatch(obj -> obj.equals(resObject))){
            resObjects.getResults().get(path).add(resObject);
        }
    }
    /**
     * An empty resMsg marks success and any text marks failure. resMsg, level and resType must be
     * non-null, since each is dereferenced.
     */
    public void addProjRes(String bom, String pm, LevelEnum level, ResTypeEnum resType, String resMsg, boolean partial) {
        ScaResObjDTO resObj = new ScaResObjDTO();
        resObj.setType(TypeEnum.PM.toString());
        resObj.setPm(pm);
        resObj.setStage(StageEnum.RESOLUTION.toString());
        resObj.setSuccess(resMsg.isEmpty());
        resObj.setLevel(level.toString());
        resObj.setPartial(partial);
        resObj.setResType(resType.toString());
        resObj.setResMsg(limitResMsg(resMsg));
        addResObject(bom, resObj);
    }
    /**
     * Skipped entries are recorded as successful INFO records that are never partial.
     */
    public void addSkippedRes(String bom, String pm, String resMsg) {
        ScaResObjDTO resObj = new ScaResObjDTO();
        resObj.setType(TypeEnum.PM.toString());
        resObj.setPm(pm);
        resObj.setStage(StageEnum.RESOLUTION.toString());
        resObj.setSuccess(true);
        resObj.setLevel(LevelEnum.INFO.toString());
        resObj.setPartial(false);
        resObj.setResType(ResTypeEnum.SKIPPED.toString());
        resObj.setResMsg(limitResMsg(resMsg));
        addResObject(bom, resObj);
    }
    public void addCmdFailure(CmdRes cmdRes, String cmd, String stderr, String stdout, ResTypeEnum resType, int exitCode) {
        ScaResObjDTO resObj = new ScaResObjDTO();
        resObj.setType(TypeEnum.PM.toString());
        resObj.setPm(cmdRes.getPm());
        resObj.setStage(StageEnum.RESOLUTION.toString());
        resObj.setSuccess(false);
        resObj.setLevel(cmdRes.getLevel().toString());
        resObj.setPartial(cmdRes.isPartial());
        resObj.setResType(resType.toString());
        // With cmd "build.sh", CMD_EXECUTE gives "Failed to execute command: build.sh", and any
        // other resType gives "build.sh has reached the time limit".
        String resMsg = resType == ResTypeEnum.CMD_EXECUTE ?
                "Failed to execute command: " + cmd :
                cmd + " has reached the time limit";
        // Error lines come before output lines, so stdout is the part cut first when the text
        // passes the limit.
        if (StringUtils.isNotBlank(stderr)) {
            resMsg = resMsg + "\nError lines:\n" + stderr;
        }
        if (StringUtils.isNotBlank(stdout)) {
            resMsg = resMsg + "\nOutput lines:\n" + stdout;
        }
        resObj.setResMsg(limitResMsg(resMsg));
        // Only a positive exit code is recorded. Zero or a negative code leaves extra as the empty
        // map, and the singleton map that replaces it cannot be modified.
        if (exitCode > 0) {
            resObj.setExtra(Collections.singletonMap("exitCode", String.valueOf(exitCode)));
        }
        addResObject(cmdRes.getPath(), resObj);
    }
    /**
     * Adds a tag only if that pm's list lacks it, keeping insertion order.
     */
    public void addTag(String pmName, String tag) {
        Map<String, List<String>> tags = resObjects.getTags();
        if (tags.get(pmName) == null) {
            tags.put(pmName, new ArrayList<String>() {{
                add(tag);
            }});
        }
        else if (!tags.get(pmName).contains(tag)){
            tags.get(pmName).add(tag);
        }
    }
    public void addToTotalMap(boolean success) {
        Map<String, Integer> totalMap =
                success ?
                        resObjects.getTotalSuccess() :
                        resObjects.getTotalFail();
        // Only the RESOLUTION key is counted: merge stores 1 the first time, then adds 1, so three
        // successes give {RESOLUTION=3}.
        totalMap.merge(StageEnum.RESOLUTION.toString(), 1, Integer::sum);
    }
    public void storeResults() {
        if (StringUtils.isBlank(resFile)) {
            return;
        }
        logger.debug("Trying to save the results file: {}", resFile);
        String resJson = new Gson().toJson(resObjects);
        Path path = Paths.get(resFile);
        // A directory that cannot be created is only logged. The write below still runs and logs
        // its own failure.
        if (path.getParent() != null && !Files.exists(path.getParent())) {
            try {
                Files.createDirectories(path.getParent());
            } catch (Exception e) {
                logger.error("Fail to create results file directory. {}",e.getMessage());
            }
        }
        // Creates the file or truncates it, so each call rewrites everything, including records
        // loaded at startup. A failure is logged and leaves stored unchanged.
        try (BufferedWriter writer = Files.newBufferedWriter(path)) {
            writer.write(resJson);
            stored = true;
        } catch (Exception e) {
            logger.error("Fail to save results file. {}",e.getMessage());
        }
    }
    /**
     * A 450-character message becomes its first 397 characters plus "...", exactly 400 characters.
     * One of 400 or fewer is returned unchanged.
     */
    private String limitResMsg(String resMsg) {
        if (resMsg.length() > resMsgLimit) {
            return resMsg.substring(0 , resMsgLimit - 3) + "...";
        }
        return resMsg;
    }

    public boolean isStored() {
        return stored;
    }
}
