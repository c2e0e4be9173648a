/*
 * Describes one purchasable item: text fields, a cover, original and current prices, a Y/N
 * purchase status, and a list of extra images as GoodsImgDto. It is a plain Serializable bean, and
 * its nested image list holds GoodsImgDto elements, which are themselves Serializable.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;
import java.util.List;

public class GoodsDto implements Serializable {
    private String title;//	标题
    private String content;//		详情
    private String desc;//	描述
    private long addTime;//	添加时间
    private String coverImg;//	封面
    private int goodsId;//主键
    /**
     * oriPrice and price are independent doubles. Nothing here enforces price at or below
     * oriPrice, and a discount such as 100.0 - 80.0 = 20.0 is left to the caller.
     */
    private double oriPrice;//	原价
    private double price;//	现价
    /**
     * Only "Y" means purchased, and "Y".equals(status) treats null as not purchased.
     */
    private String status;//	N未购买Y已购买

    /**
     * Stays null until setGoodsImgList is called.
     */
    private List<GoodsImgDto> goodsImgList;

    public long getAddTime() {
        return addTime;
    }

    public String getContent() {
        return content;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getDesc() {
        return desc;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public List<GoodsImgDto> getGoodsImgList() {
        return goodsImgList;
    }

    public double getOriPrice() {
        return oriPrice;
    }

    public double getPrice() {
        return price;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsImgList(List<GoodsImgDto> goodsImgList) {
        this.goodsImgList = goodsImgList;
    }

    public void setOriPrice(double oriPrice) {
        this.oriPrice = oriPrice;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
