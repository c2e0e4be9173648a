/*
 * Wraps a list of GroupMessageDto on top of BaseResponse.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.GroupMessageDto;

import java.util.LinkedList;

public class GroupMsgListResponse extends BaseResponse {
    /**
     * Typed as LinkedList rather than List, so the setter accepts only a LinkedList or a subclass
     * of it.
     */
    private LinkedList<GroupMessageDto> messageList;

    public LinkedList<GroupMessageDto> getMessageList() {
        return messageList;
    }

    public void setMessageList(LinkedList<GroupMessageDto> messageList) {
        this.messageList = messageList;
    }
}
