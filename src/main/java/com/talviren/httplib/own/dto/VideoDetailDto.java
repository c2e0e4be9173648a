/*
 * Holds the data of one video detail entry as a mutable bean whose private fields each have a
 * plain getter and setter, with no checks or conversions. Every numeric field is boxed (Integer or
 * Long), so an unset value reads as null rather than zero. toString prints every field and wraps
 * text fields in single quotes. VideoDto keeps a list of these objects, and both types implement
 * Serializable so the list can be serialized with its parent.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;

public class VideoDetailDto implements Serializable {
    /**
     * Boxed like the other numbers here, so a caller must null-check before assigning to an int or
     * long, because auto-unboxing a null throws NullPointerException.
     */
    private Integer videoDetailId;
    private String title;
    private Integer playCount;
    private String videoUrl;
    private String audioUrl;
    private Integer videoLength;
    private String desc;
    private String label;
    private Long addTime;
    private String status;
    /**
     * Kept as a String, not a boolean, as is status, so any test of it is a string comparison made
     * by the caller.
     */
    private String isFree;
    private String coverImgUrl;

    public Long getAddTime() {
        return addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIsFree() {
        return isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getPlayCount() {
        return playCount;
    }

    public void setPlayCount(Integer playCount) {
        this.playCount = playCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getVideoDetailId() {
        return videoDetailId;
    }

    public void setVideoDetailId(Integer videoDetailId) {
        this.videoDetailId = videoDetailId;
    }

    public Integer getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(Integer videoLength) {
        this.videoLength = videoLength;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public String toString() {
        // Fields print in declaration order except that status comes last, after coverImgUrl. A
        // null field prints as the word null, so an unset title shows as title='null' rather than
        // failing.
        return "VideoDetailDto{" +
                "videoDetailId=" + videoDetailId +
                ", title='" + title + '\'' +
                ", playCount=" + playCount +
                ", videoUrl='" + videoUrl + '\'' +
                ", audioUrl='" + audioUrl + '\'' +
                ", videoLength=" + videoLength +
                ", desc='" + desc + '\'' +
                ", label='" + label + '\'' +
                ", addTime=" + addTime +
                ", isFree='" + isFree + '\'' +
                ", coverImgUrl='" + coverImgUrl + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
