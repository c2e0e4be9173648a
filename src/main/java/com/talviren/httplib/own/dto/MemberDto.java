package com.talviren.httplib.own.dto;

/**
 * A VIP member of a radio.
 */
public class MemberDto {
    private String headImgUrl;
    private String nickName;

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getNickName() {
        return nickName;
    }
}
