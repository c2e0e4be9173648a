/*
 * Holds one entry of a user's content record as a serializable bean: its time, amount and remarks.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;

public class UserContentDto implements Serializable {
    private long addTime;
    /**
     * Amount is text here, unlike OrderRewardDto's BigDecimal, so callers must parse it before any
     * arithmetic.
     */
    private String amount;
    private String remarks;

    public long getAddTime() {
        return addTime;
    }

    public String getAmount() {
        return amount;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
