/*
 * Wraps a list of RadioDto on top of BaseResponse. It carries no total count, so the list size is
 * the only count it offers.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.RadioDto;

import java.util.List;

public class AllRadioListResponse extends BaseResponse {
    private List<RadioDto> radioList;

    public List<RadioDto> getRadioList() {
        return radioList;
    }

    public void setRadioList(List<RadioDto> radioList) {
        this.radioList = radioList;
    }
}
