/*
 * Carries a list of BookDto and a long total count on top of BaseResponse. Each is set on its own,
 * and totalCount stays 0 until setTotalCount is called.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.BookDto;

import java.util.List;

public class AllAudioListResponse extends BaseResponse {
    private List<BookDto> bookList;
    private long totalCount;

    public List<BookDto> getBookList() {
        return bookList;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setBookList(List<BookDto> bookList) {
        this.bookList = bookList;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }
}
