/*
 * Carries one reward on an order as a serializable bean with plain accessors: its time, amount,
 * image, nickname and remarks.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;
import java.math.BigDecimal;

public class OrderRewardDto implements Serializable {
    /**
     * Boxed Long, so it stays null when no time is given; unboxing it then throws
     * NullPointerException.
     */
    private Long addTime;
    /**
     * BigDecimal keeps the amount exact, unlike the double prices in MusicDto.
     */
    private BigDecimal amount;
    private String imgUrl;
    private String nickName;
    private String remarks;

    public Long getAddTime() {
        return addTime;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
