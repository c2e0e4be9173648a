/*
 * Wraps a list of RadioDto on top of BaseResponse. It has the same shape as AllRadioListResponse:
 * one list and no count.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.RadioDto;

import java.util.List;

public class RadioListResponse extends BaseResponse {
    private List<RadioDto> radioList;

    public List<RadioDto> getRadioList() {
        return radioList;
    }

    public void setRadioList(List<RadioDto> radioList) {
        this.radioList = radioList;
    }
}
