/*
 * Holds one VersionDto on top of BaseResponse, stored and returned through a plain getter and
 * setter pair.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.VersionDto;

public class VersionResponse extends BaseResponse {
    private VersionDto versionInfo;

    public VersionDto getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionDto versionInfo) {
        this.versionInfo = versionInfo;
    }
}
