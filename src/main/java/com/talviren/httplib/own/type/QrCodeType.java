/*
 * Maps each kind of scanned QR code to a final string code from "1" to "4", which getValue
 * returns.
 */
package com.talviren.httplib.own.type;

public enum QrCodeType {
    GOODS_INFO("1"),
    JUMP("2"),
    PAYMENT("3"),
    AR("4");//扫二维码类型：1、商品详情；2、跳转；3、提供支付；4、AR识别
    private final String value;

    QrCodeType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
