/*
 * Holds one RadioDto on top of BaseResponse, whereas RadioListResponse carries a list of the same
 * type.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.RadioDto;

public class RadioInfoResponse extends BaseResponse {
    private RadioDto radioInfo;

    public RadioDto getRadioInfo() {
        return radioInfo;
    }

    public void setRadioInfo(RadioDto radioInfo) {
        this.radioInfo = radioInfo;
    }
}
