/*
 * Adds a list of ArticleDto to BaseResponse; the getter returns the field itself, not a copy.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.ArticleDto;
import java.util.List;

/**
 * One page of articles.
 */
public class AllCoupListResponse extends BaseResponse {
    private List<ArticleDto> articleList;

    public List<ArticleDto> getArticleList() {
        return articleList;
    }
}
