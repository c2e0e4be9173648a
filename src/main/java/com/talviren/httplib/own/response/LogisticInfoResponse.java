/*
 * Holds one LogisticDto on top of BaseResponse. The getter returns exactly what the setter stored,
 * or null if it was never set.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.LogisticDto;

public class LogisticInfoResponse extends BaseResponse {
    private LogisticDto logisticInfo;

    public LogisticDto getLogisticInfo() {
        return logisticInfo;
    }

    public void setLogisticInfo(LogisticDto logisticInfo) {
        this.logisticInfo = logisticInfo;
    }
}
