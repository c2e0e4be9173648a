/*
 * Wraps a list of UserThirdDto on top of BaseResponse. The getter hands back the same list the
 * setter stored, or null.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.UserThirdDto;

import java.util.List;

public class UserThirdListResponse extends BaseResponse {
    private List<UserThirdDto> userThirdList;

    public List<UserThirdDto> getUserThirdList() {
        return userThirdList;
    }

    public void setUserThirdList(List<UserThirdDto> userThirdList) {
        this.userThirdList = userThirdList;
    }
}
