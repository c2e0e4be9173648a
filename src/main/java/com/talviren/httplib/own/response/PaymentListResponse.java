/*
 * Wraps a list of UserContentDto on top of BaseResponse. The setter keeps the given reference and
 * the getter returns it unchanged; the list is null until first set.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.UserContentDto;

import java.util.List;

public class PaymentListResponse extends BaseResponse {
    private List<UserContentDto> userContentList;

    public List<UserContentDto> getUserContentList() {
        return userContentList;
    }

    public void setUserContentList(List<UserContentDto> userContentList) {
        this.userContentList = userContentList;
    }
}
