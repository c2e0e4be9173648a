/*
 * Holds one message for a user as a serializable bean with plain accessors: its id, type, content,
 * time and read flag.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;

public class UserMessageDto implements Serializable {
    /**
     * The boxed Integer and Long fields stay null when unset; unboxing them then throws
     * NullPointerException.
     */
    private Integer messageId;
    private String type;
    private String content;
    private Long addTime;
    /**
     * Read state is kept as text, not a boolean, and never checked.
     */
    private String isRead;

    public Long getAddTime() {
        return addTime;
    }

    public String getContent() {
        return content;
    }

    public String getIsRead() {
        return isRead;
    }

    public Integer getMessageId() {
        return messageId;
    }

    public String getType() {
        return type;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
