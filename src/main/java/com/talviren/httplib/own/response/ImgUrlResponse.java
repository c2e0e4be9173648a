package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;

/**
 * The URL of an uploaded file.
 */
public class ImgUrlResponse extends BaseResponse {
    private String url;

    public String getUrl() {
        return url;
    }
}
