/*
 * Carries a list of BookDetailDto plus a collect flag on top of BaseResponse.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.BookDetailDto;

import java.util.List;

public class AudioInfoResponse extends BaseResponse {
    private List<BookDetailDto> bookDetailList;
    /**
     * Kept as a String rather than a boolean, so callers must compare its text themselves. It is
     * null until setIsCollect runs.
     */
    private String isCollect;

    public List<BookDetailDto> getBookDetailList() {
        return bookDetailList;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public void setBookDetailList(List<BookDetailDto> bookDetailList) {
        this.bookDetailList = bookDetailList;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }
}
