/*
 * Describes one program of a radio, the kind of entry held in RadioDto's programList. It holds the
 * id, title, play count, audio URL and length, description, label, add time, free flag and status.
 * Accessors store and return values unchanged, and toString lists all ten fields for logging.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;

public class ProgramDto implements Serializable {
    private int programId;
    private String title;
    private int playCount;
    private String audioUrl;

    /**
     * Primitive int with no unit fixed in the code; 0 stands for both an unset length and a zero
     * length.
     */
    private int audioLength;
    private String desc;
    private String label;
    /**
     * Primitive long, unlike the boxed Long in OrderRewardDto, so a missing time reads as 0 rather
     * than null.
     */
    private long addTime;
    /**
     * Kept as text, not a boolean, and never checked; the same holds for status.
     */
    private String isFree;
    private String status;

    public long getAddTime() {
        return addTime;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getDesc() {
        return desc;
    }

    public String getIsFree() {
        return isFree;
    }

    public String getLabel() {
        return label;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getProgramId() {
        return programId;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Quotes only the string fields, so a program with no description prints desc='null' next
        // to audioLength=0.
        return "ProgramDto{" +
                "programId=" + programId +
                ", title='" + title + '\'' +
                ", playCount=" + playCount +
                ", audioUrl='" + audioUrl + '\'' +
                ", audioLength=" + audioLength +
                ", desc='" + desc + '\'' +
                ", label='" + label + '\'' +
                ", addTime=" + addTime +
                ", isFree='" + isFree + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
