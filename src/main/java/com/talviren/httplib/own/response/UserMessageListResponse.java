/*
 * Wraps a list of UserMessageDto on top of BaseResponse, unlike UserMessageResponse, which holds
 * two single entries of that type.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.UserMessageDto;

import java.util.List;

public class UserMessageListResponse extends BaseResponse {
    private List<UserMessageDto> messageList;

    public List<UserMessageDto> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<UserMessageDto> messageList) {
        this.messageList = messageList;
    }
}
