/*
 * Holds one video's summary data and its list of VideoDetailDto entries as a mutable bean with
 * plain getters and setters. Unlike VideoDetailDto, the numeric fields here are primitives, so an
 * unset videoId, playCount or addTime reads as 0 and price as 0.0, never null. The setter stores
 * the list reference it is given and the getter returns that same reference, so a change made
 * through either side is seen by both.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;
import java.util.List;

public class VideoDto implements Serializable {
    /**
     * As a primitive int, a value of 0 cannot be told apart from one that was never set.
     */
    private int videoId;
    private String title;
    private int playCount;
    private String coverImgUrl;
    private String mainImgUrl;
    private String desc;
    private String label;
    private long addTime;
    private double price;
    private String isCollect;
    private String status;
    /**
     * Java serialization of this object also writes this list, so the list implementation must
     * itself be serializable, as VideoDetailDto already is. The field stays null until
     * setVideoDetailList is called.
     */
    private List<VideoDetailDto> videoDetailList;

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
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

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getMainImgUrl() {
        return mainImgUrl;
    }

    public void setMainImgUrl(String mainImgUrl) {
        this.mainImgUrl = mainImgUrl;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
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

    public List<VideoDetailDto> getVideoDetailList() {
        return videoDetailList;
    }

    public void setVideoDetailList(List<VideoDetailDto> videoDetailList) {
        this.videoDetailList = videoDetailList;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    @Override
    public String toString() {
        // Prints every field except videoDetailList, so nested details never appear in this
        // output. price goes through Double.toString, so 12.5 prints as 12.5 and 12 prints as
        // 12.0.
        return "VideoDto{" +
                "videoId=" + videoId +
                ", title='" + title + '\'' +
                ", playCount=" + playCount +
                ", coverImgUrl='" + coverImgUrl + '\'' +
                ", mainImgUrl='" + mainImgUrl + '\'' +
                ", desc='" + desc + '\'' +
                ", label='" + label + '\'' +
                ", addTime=" + addTime +
                ", price=" + price +
                ", isCollect='" + isCollect + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
