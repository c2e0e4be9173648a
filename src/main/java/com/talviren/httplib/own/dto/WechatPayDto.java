/*
 * Holds seven read-only strings with a getter each; nothing here sets them, so they stay null
 * until filled.
 */
package com.talviren.httplib.own.dto;

/**
 * What WeChat pay needs to start a payment.
 */
public class WechatPayDto {
    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    /**
     * timeStamp is held as a String rather than a number, so a caller passes it on exactly as
     * received.
     */
    private String timeStamp;
    private String packageValue;
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
