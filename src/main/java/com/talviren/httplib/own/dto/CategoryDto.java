/*
 * Names one category with its id and image address, and toString renders all three fields for
 * logging.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;

public class CategoryDto implements Serializable {
    /**
     * Primitive int, so an unset id reads as 0.
     */
    private int categoryId;    //	Y	主键
    private String name;    //	Y	标签名称
    private String imgUrl;    //	Y	图片地址

    public int getCategoryId() {
        return categoryId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "CategoryDto{" +
                "categoryId=" + categoryId +
                ", name='" + name + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                '}';
    }
}
