package com.talviren.httplib.own.dto;

/**
 * A QQ or WeChat account bound to the user.
 */
public class UserThirdDto {
    private String thirdType;
    private String thirdName;

    public String getThirdType() {
        return thirdType;
    }

    public String getThirdName() {
        return thirdName;
    }
}
