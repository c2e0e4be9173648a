package com.talviren.httplib.own.dto;

/**
 * A member of an intercom group.
 */
public class GroupUserDto {
    private String headImgUrl;
    private String nickName;

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getNickName() {
        return nickName;
    }
}
