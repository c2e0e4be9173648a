package com.talviren.httplib.own.dto;

import java.io.Serializable;

/**
 * The payload of a push message: the group it belongs to, and its text.
 */
public class GetuiPushDto implements Serializable {
    private Integer groupId;
    private String title;
    private String content;

    public Integer getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
