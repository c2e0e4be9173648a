package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;

/**
 * A page of the app's own text (privacy, help, ...), as HTML.
 */
public class ContentResponse extends BaseResponse {
    private String content;

    public String getContent() {
        return content;
    }
}
