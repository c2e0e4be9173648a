/*
 * Carries a UserInfoDto together with a status String on top of BaseResponse.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.UserInfoDto;

public class UserResponse extends BaseResponse {
    /**
     * Free text with no fixed set of values in this class. It is null until setStatus is called.
     */
    private String status;
    private UserInfoDto userInfo;

    public String getStatus() {
        return status;
    }

    public UserInfoDto getUserInfo() {
        return userInfo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserInfo(UserInfoDto userInfo) {
        this.userInfo = userInfo;
    }
}
