/*
 * Carries the fields that Auth copies into the QQ, WeChat and Moments share parameters. Any field
 * may be left null; Auth skips only null or empty image fields.
 */
package com.talviren.sharelib;

public class ShareContent {
    private String title;
    /**
     * Read only by the QQ share, as the link behind the title.
     */
    private String titleUrl;
    private String text;
    /**
     * A local image path. When both this and imageUrl are set, Auth passes both to the SDK.
     */
    private String imagePath;
    private String imageUrl;
    /**
     * Read by the WeChat and Moments shares; the QQ share uses titleUrl instead.
     */
    private String url;
    private String filePath;
    private String site;
    private String siteUrl;
    /**
     * Defaults to 1 when never set. Auth passes it only to the WeChat and Moments shares, not to
     * QQ.
     */
    private int shareType = 1;

    public String getUrl() {
        return url;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getShareType() {
        return shareType;
    }

    @Override
    public String toString() {
        return "ShareContent{" +
                "title='" + title + '\'' +
                ", titleUrl='" + titleUrl + '\'' +
                ", text='" + text + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", url='" + url + '\'' +
                ", filePath='" + filePath + '\'' +
                ", site='" + site + '\'' +
                ", siteUrl='" + siteUrl + '\'' +
                ", shareType=" + shareType +
                '}';
    }
}
