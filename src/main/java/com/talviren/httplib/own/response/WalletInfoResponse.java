/*
 * Holds one UserWalletDto on top of BaseResponse, returned as the same reference the setter
 * stored, or null before that.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.UserWalletDto;

public class WalletInfoResponse extends BaseResponse {
    private UserWalletDto userWalletInfo;

    public UserWalletDto getUserWalletInfo() {
        return userWalletInfo;
    }

    public void setUserWalletInfo(UserWalletDto userWalletInfo) {
        this.userWalletInfo = userWalletInfo;
    }
}
