/*
 * Holds one order read-only: ten fields with one getter each. Nothing here assigns the fields, so
 * a new instance reads 0, null and 0.0 until it is filled from outside.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;

/**
 * An order of the toy mall; status is 1-based into the order_status array.
 */
public class OrderDto implements Serializable {
    private int orderId;
    private String orderNo;
    private String goodsTitle;
    private String coverImg;
    private long addTime;
    /**
     * status is a String even though it is used as an index. A reader has to parse it and subtract
     * one before indexing order_status.
     */
    private String status;
    private double amount;
    private String userName;
    private String userPhone;
    private String address;

    public int getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getGoodsTitle() {
        return goodsTitle;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getStatus() {
        return status;
    }

    public double getAmount() {
        return amount;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getAddress() {
        return address;
    }
}
