/*
 * Describes one radio channel together with its programs. It holds play and subscriber counts,
 * status, anchor, cover and head images, description, last update time and text, subscription and
 * payment flags, and two prices. programList nests ProgramDto entries, so a single RadioDto
 * carries both the channel and its program list. Every accessor stores or returns the value as
 * given.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;
import java.util.List;

public class RadioDto implements Serializable {
    private int radioId;
    private String title;
    private int playCount;
    private int subscribeCount;
    private String status;
    private String anchor;
    private String coverImgUrl;
    private String desc;
    /**
     * Stored by reference and null until setProgramList runs, so callers check for null before
     * iterating; changes to the passed list show through getProgramList.
     */
    private List<ProgramDto> programList;
    /**
     * Primitive long, so an unset update time reads as 0; updateDesc is kept separately as free
     * text.
     */
    private long updateTime;
    private String updateDesc;
    private String headImgUrl;
    /**
     * isSubscribe and isNeedPay are plain strings, not booleans, and are stored without checks.
     */
    private String isSubscribe;
    private String isNeedPay;
    /**
     * Both amounts are doubles, so sums can be inexact; for example 0.1 + 0.2 gives
     * 0.30000000000000004. OrderRewardDto uses BigDecimal instead.
     */
    private double totalAmount;
    private double yearPrice;

    public String getAnchor() {
        return anchor;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public String getDesc() {
        return desc;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getIsNeedPay() {
        return isNeedPay;
    }

    public String getIsSubscribe() {
        return isSubscribe;
    }

    public int getPlayCount() {
        return playCount;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<ProgramDto> getProgramList() {
        return programList;
    }

    public int getRadioId() {
        return radioId;
    }

    public String getStatus() {
        return status;
    }

    public int getSubscribeCount() {
        return subscribeCount;
    }

    public String getTitle() {
        return title;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public double getYearPrice() {
        return yearPrice;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setIsNeedPay(String isNeedPay) {
        this.isNeedPay = isNeedPay;
    }

    public void setIsSubscribe(String isSubscribe) {
        this.isSubscribe = isSubscribe;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setProgramList(List<ProgramDto> programList) {
        this.programList = programList;
    }

    public void setRadioId(int radioId) {
        this.radioId = radioId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubscribeCount(int subscribeCount) {
        this.subscribeCount = subscribeCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setYearPrice(double yearPrice) {
        this.yearPrice = yearPrice;
    }
}
