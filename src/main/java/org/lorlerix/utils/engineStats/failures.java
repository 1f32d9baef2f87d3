/*
 * Mutable record of one failure: an exit code, a reason, a FailType and an optional map of extra
 * key/value details. The explicit accessors take the place of the matching ones Lombok's @Data
 * would generate, while @Data still supplies equals, hashCode and toString. Constructors that omit
 * extraInfo leave it null until addExtraInfo or setExtraInfo fills it.
 */
package org.lorlerix.utils.engineStats;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class failures {
    int exitCode;
    String reason;
    FailType failType;
    Map<String,String> extraInfo;

    public failures(int exitCode, String reason, FailType failType, Map<String, String> extraInfo) {
        this.exitCode = exitCode;
        this.reason = reason;
        this.failType = failType;
        this.extraInfo = extraInfo;
    }

    /**
     * extraInfo stays null here, so getExtraInfo returns null until a value is added.
     */
    public failures(int exitCode, String reason, FailType failType) {
        this.exitCode = exitCode;
        this.reason = reason;
        this.failType = failType;
    }

    /**
     * exitCode is not set and keeps the int default of 0.
     */
    public failures(String reason, FailType failType, Map<String, String> extraInfo){
        this.reason = reason;
        this.failType = failType;
        this.extraInfo = extraInfo;
    }

    public failures(){

    }

    public int getExitCode() {
        return exitCode;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public FailType getFailType() {
        return failType;
    }

    public void setFailType(FailType failType) {
        this.failType = failType;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Map<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Creates a HashMap on first use, so it works after any constructor; a repeated key overwrites
     * its earlier value.
     */
    public void addExtraInfo(String k,String v){
        if (extraInfo==null){
            extraInfo=new HashMap<>();
        }
        extraInfo.put(k,v);
    }
}
