/*
 * Carries the pm, path, level and partial flag that ScaRes.addCmdFailure copies into a failure
 * record, with the path choosing which results list receives it.
 */
package org.lorlerix.utils.scaResults.dto;

import org.lorlerix.utils.scaResults.enums.LevelEnum;

public class CmdRes {
    private String pm;
    private String path;
    /**
     * Must be non-null when addCmdFailure runs, since it calls toString on it.
     */
    private LevelEnum level;
    private boolean partial;

    /**
     * Defaults level to WARN. This constructor and the three-argument one leave partial false.
     */
    public CmdRes(String pm, String path) {
        this.pm = pm;
        this.path = path;
        this.level = LevelEnum.WARN;
    }
    public CmdRes(String pm, String path, LevelEnum level) {
        this.pm = pm;
        this.path = path;
        this.level = level;
    }
    public String getPm() {
        return pm;
    }
    public String getPath() {
        return path;
    }
    public LevelEnum getLevel() {
        return level;
    }
    public boolean isPartial() {
        return partial;
    }
    public void setPm(String pm) {
        this.pm = pm;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public void setLevel(LevelEnum level) {
        this.level = level;
    }
    public void setPartial(boolean partial) {
        this.partial = partial;
    }
    //Constructor
    public CmdRes(String pm, String path, LevelEnum level, boolean partial) {
        super();
        this.pm = pm;
        this.path = path;
        this.level = level;
        this.partial = partial;
    }
}
