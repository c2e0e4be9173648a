/*
 * Adds a list of GoodsDto to BaseResponse; the getter returns the field itself, not a copy.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.GoodsDto;
import java.util.List;

/**
 * The goods of the toy mall.
 */
public class GoodsListResponse extends BaseResponse {
    private List<GoodsDto> goodsList;

    public List<GoodsDto> getGoodsList() {
        return goodsList;
    }
}
