/*
 * Records one balance or points entry with its type, remarks and time, and prints all fields
 * through toString. Amounts are plain doubles with no logic attached.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;

public class FinanceUserDto implements Serializable {
    /**
     * A double, so values like 0.1 are stored only approximately and repeated additions can drift;
     * for example, 0.1 + 0.2 is 0.30000000000000004.
     */
    private double balance;//	Y	当前余额
    private double points;//	Y	当前积分
    private String type;//	Y	类型：充值、退款、返还、奖励
    private String remarks;//	Y	描述
    private long addTime;//	Y	添加时间

    public long getAddTime() {
        return addTime;
    }

    public double getBalance() {
        return balance;
    }

    public double getPoints() {
        return points;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getType() {
        return type;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setPoints(double points) {
        this.points = points;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Numbers print bare and Strings in single quotes, for example balance=12.5, type='x'.
        return "FinanceUserDto{" +
                "balance=" + balance +
                ", points=" + points +
                ", type='" + type + '\'' +
                ", remarks='" + remarks + '\'' +
                ", addTime=" + addTime +
                '}';
    }
}
