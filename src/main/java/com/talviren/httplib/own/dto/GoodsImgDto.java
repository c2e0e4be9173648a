/*
 * Pairs one image address with its id for a GoodsDto image list. The id is a boxed Integer and may
 * be null.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;

public class GoodsImgDto implements Serializable {
    private Integer goodsImgId;//	Y	  主键
    private String imgUrl;//	Y	  图片地址

    public Integer getGoodsImgId() {
        return goodsImgId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setGoodsImgId(Integer goodsImgId) {
        this.goodsImgId = goodsImgId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
