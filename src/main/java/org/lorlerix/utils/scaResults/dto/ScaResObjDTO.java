/*
 * Holds one result record: its type, pm, stage, outcome, level, partial flag, result type,
 * message, tool, time and a free-form extra map. Jackson annotations bind each field to a JSON key
 * of the same name. Equality compares every field except time, and ScaRes.addResObject relies on
 * that to keep one record per distinct outcome under a path.
 */
package org.lorlerix.utils.scaResults.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Keys in a read file that match no property are skipped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ScaResObjDTO {
    @JsonProperty("time")
    private String time;
    @JsonProperty("type")
    private String type;
    @JsonProperty("pm")
    private String pm;
    @JsonProperty("stage")
    private String stage;
    @JsonProperty("success")
    private boolean success;
    @JsonProperty("level")
    private String level;
    @JsonProperty("partial")
    private boolean partial;
    @JsonProperty("resType")
    private String resType;
    @JsonProperty("resMsg")
    private String resMsg;
    @JsonProperty("tool")
    private String tool;
    /**
     * Free-form string pairs. addCmdFailure stores "exitCode" here as text, for example
     * {"exitCode": "2"}.
     */
    @JsonProperty("extra")
    private Map<String, String> extra;

    /**
     * Starts extra as an empty map, so two records built this way compare {} with {} rather than
     * null with null.
     */
    public ScaResObjDTO() {
        this.extra = new HashMap<>();
    }

    /**
     * Returns false for null and true for the same reference, then compares the remaining fields
     * in turn. Two records differing only in time, or with extra maps holding the same entries in
     * different map types, are equal. The boolean fields are compared boxed, by value.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null){
            return false;
        }

        if(obj==this){
            return true;
        }

        return( Objects.equals(getType(), ((ScaResObjDTO) obj).getType()) &&
                Objects.equals(getPm(), ((ScaResObjDTO) obj).getPm()) &&
                Objects.equals(getStage(), ((ScaResObjDTO) obj).getStage()) &&
                Objects.equals(isSuccess(), ((ScaResObjDTO) obj).isSuccess()) &&
                Objects.equals(getLevel(), ((ScaResObjDTO) obj).getLevel()) &&
                Objects.equals(isPartial(), ((ScaResObjDTO) obj).isPartial()) &&
                Objects.equals(getResType(), ((ScaResObjDTO) obj).getResType()) &&
                Objects.equals(getResMsg(), ((ScaResObjDTO) obj).getResMsg()) &&
                Objects.equals(getTool(),((ScaResObjDTO) obj).getTool()) &&
                Objects.equals(getExtra(), ((ScaResObjDTO) obj).getExtra())
        );
    }

    public String getTime() {return time;}

    public String getType() {
        return type;
    }

    public String getPm() {
        return pm;
    }

    public String getStage() {
        return stage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getLevel() {
        return level;
    }

    public boolean isPartial() {
        return partial;
    }

    public String getResType() {
        return resType;
    }

    public String getResMsg() {
        return resMsg;
    }

    public String getTool() {
        return tool;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @JsonProperty("time")
    public void setTime(String time) {
        this.time = time;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("pm")
    public void setPm(String pm) {
        this.pm = pm;
    }

    @JsonProperty("stage")
    public void setStage(String stage) {
        this.stage = stage;
    }

    @JsonProperty("success")
    public void setSuccess(boolean success) {
        this.success = success;
    }

    @JsonProperty("level")
    public void setLevel(String level) {
        this.level = level;
    }

    @JsonProperty("partial")
    public void setPartial(boolean partial) {
        this.partial = partial;
    }

    @JsonProperty("resType")
    public void setResType(String resType) {
        this.resType = resType;
    }

    @JsonProperty("resMsg")
    public void setResMsg(String resMsg) {
        this.resMsg = resMsg;
    }

    @JsonProperty("tool")
    public void setTool(String tool) {
        this.tool = tool;
    }

    @JsonProperty("extra")
    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    //Constructor
    public ScaResObjDTO(String time, String type, String pm, String stage, boolean success, String level, boolean partial, String resType, String resMsg, String tool, Map<String, String> extra) {
        this.time = time;
        this.type = type;
        this.pm = pm;
        this.stage = stage;
        this.success = success;
        this.level = level;
        this.partial = partial;
        this.resType = resType;
        this.resMsg = resMsg;
        this.tool = tool;
        this.extra = extra;
    }
}
