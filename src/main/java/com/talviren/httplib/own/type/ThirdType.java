/*
 * Maps the two third-party platforms, QQ and WeChat, to the string codes "1" and "2".
 */
package com.talviren.httplib.own.type;

public enum ThirdType {
    QQ("1"),
    WECHAT("2");
    private final String value;

    ThirdType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
