/*
 * Describes one book entry: title, label, cover, play count, a Y/N status flag and a reference
 * price. Most fields are boxed and may be null, while price is a primitive double that reads 0.0
 * when unset.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;

public class BookDto implements Serializable {
    private String title;//Y		标题
    private String label;//Y		标签
    /**
     * A boxed Long, unlike the primitive long addTime of the other DTOs here, so callers must
     * check for null before unboxing.
     */
    private Long addTime;//Y		添加时间
    private String coverImgUrl;//	Y		封面
    private Integer playCount;//	Y	播放量
    private String status;// Y		Y有，N没有
    private Integer bookId;//	Y		主键
    /**
     * The only primitive field, so a missing price cannot be told apart from a price of 0.0.
     */
    private double price;// 参考价

    public Long getAddTime() {
        return addTime;
    }

    public Integer getBookId() {
        return bookId;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public String getLabel() {
        return label;
    }

    public Integer getPlayCount() {
        return playCount;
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

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    public void setBookId(Integer bookId) {
        this.bookId = bookId;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPlayCount(Integer playCount) {
        this.playCount = playCount;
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
