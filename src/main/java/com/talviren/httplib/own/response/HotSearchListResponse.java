/*
 * Wraps a list of SearchHisDto on top of BaseResponse. The list is held by reference and stays
 * null until setSearchHisList is called.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.SearchHisDto;

import java.util.List;

public class HotSearchListResponse extends BaseResponse {
    private List<SearchHisDto> searchHisList;

    public List<SearchHisDto> getSearchHisList() {
        return searchHisList;
    }

    public void setSearchHisList(List<SearchHisDto> searchHisList) {
        this.searchHisList = searchHisList;
    }
}
