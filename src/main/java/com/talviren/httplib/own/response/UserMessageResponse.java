/*
 * Holds two separate UserMessageDto entries on top of BaseResponse, one under the order name and
 * one under the system name.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.UserMessageDto;

public class UserMessageResponse extends BaseResponse {
    /**
     * Both fields share a type, so the compiler will not catch a value passed to the wrong setter.
     */
    private UserMessageDto orderMessageInfo;
    private UserMessageDto sysMessageInfo;

    public UserMessageDto getOrderMessageInfo() {
        return orderMessageInfo;
    }

    public UserMessageDto getSysMessageInfo() {
        return sysMessageInfo;
    }

    public void setOrderMessageInfo(UserMessageDto orderMessageInfo) {
        this.orderMessageInfo = orderMessageInfo;
    }

    public void setSysMessageInfo(UserMessageDto sysMessageInfo) {
        this.sysMessageInfo = sysMessageInfo;
    }
}
