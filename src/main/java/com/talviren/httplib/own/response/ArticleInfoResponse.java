/*
 * Holds one ArticleDto on top of BaseResponse. The getter returns the very reference the setter
 * stored, or null if it was never set.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.ArticleDto;

public class ArticleInfoResponse extends BaseResponse {
    private ArticleDto articleInfo;

    public ArticleDto getArticleInfo() {
        return articleInfo;
    }

    public void setArticleInfo(ArticleDto articleInfo) {
        this.articleInfo = articleInfo;
    }
}
