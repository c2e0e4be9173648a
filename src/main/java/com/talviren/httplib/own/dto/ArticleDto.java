/*
 * Carries one article's fields, from text content and image addresses to a view counter and a Y/N
 * collected flag, as a plain bean with no logic beyond its accessors. Primitive fields read 0 when
 * never set, while String fields read null.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;

public class ArticleDto implements Serializable {
    private String title;//Y		标题
    private String desc;//Y		描述
    private String label;//Y		标签
    private String coverImgUrl;//	Y	封面
    private String content;//Y		文章内容
    private String author;//	Y	作者
    private String mainImgUrl;//	Y	主图
    /**
     * Kept as a long, which is wide enough for epoch milliseconds, whereas an int would overflow
     * past 2,147,483,647.
     */
    private long addTime;//Y	文章发布时间
    /**
     * Compare with "Y".equals(isCollect), so that a missing value simply reads as not collected.
     */
    private String isCollect;//	Y	Y收藏，N未收藏
    private int articleId;//	Y	主键
    /**
     * Reads 0 both for a real count of zero and when the field was never filled.
     */
    private int viewCount;//	Y	浏览量

    public long getAddTime() {
        return addTime;
    }

    public int getArticleId() {
        return articleId;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public String getDesc() {
        return desc;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public String getLabel() {
        return label;
    }

    public String getMainImgUrl() {
        return mainImgUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMainImgUrl(String mainImgUrl) {
        this.mainImgUrl = mainImgUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }
}
