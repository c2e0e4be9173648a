/*
 * Wraps a list of FinanceUserDto on top of BaseResponse. The setter keeps the passed reference as
 * is, and the getter hands back that same list.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.FinanceUserDto;

import java.util.List;

public class FinanceResponse extends BaseResponse {
    private List<FinanceUserDto> userFinanceList;

    public List<FinanceUserDto> getUserFinanceList() {
        return userFinanceList;
    }

    public void setUserFinanceList(List<FinanceUserDto> userFinanceList) {
        this.userFinanceList = userFinanceList;
    }
}
