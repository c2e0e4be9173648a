/*
 * Adds a list of CategoryDto to BaseResponse; the getter returns that same list field itself, not
 * a copy.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.CategoryDto;
import java.util.List;

/**
 * The categories of the rankings.
 */
public class RankListResponse extends BaseResponse {
    private List<CategoryDto> categoryList;

    public List<CategoryDto> getCategoryList() {
        return categoryList;
    }
}
