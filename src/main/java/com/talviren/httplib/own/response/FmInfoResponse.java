/*
 * Holds one FmDayDto on top of BaseResponse, which is null until setFmInfo is called.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.FmDayDto;

public class FmInfoResponse extends BaseResponse {
    private FmDayDto fmInfo;

    public FmDayDto getFmInfo() {
        return fmInfo;
    }

    public void setFmInfo(FmDayDto fmInfo) {
        this.fmInfo = fmInfo;
    }
}
