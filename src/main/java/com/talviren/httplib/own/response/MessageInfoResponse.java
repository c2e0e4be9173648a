/*
 * Holds a single GroupMessageDto on top of BaseResponse, whereas GroupMsgListResponse carries a
 * LinkedList of the same type.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.GroupMessageDto;

public class MessageInfoResponse extends BaseResponse {
    private GroupMessageDto messageInfo;

    public GroupMessageDto getMessageInfo() {
        return messageInfo;
    }

    public void setMessageInfo(GroupMessageDto messageInfo) {
        this.messageInfo = messageInfo;
    }
}
