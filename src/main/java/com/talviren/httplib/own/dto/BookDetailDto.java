/*
 * Holds the playback details of one book: audio address, length, size, and Y/N flags for free and
 * purchased. Its numeric fields are boxed, so each can be null when absent instead of defaulting
 * to 0. toString prints every field for logging.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;

public class BookDetailDto implements Serializable {
    private String coverImgUrl;//	Y	封面
    private String musicUrl;//	Y	音频地址
    /**
     * Integer rather than int, so unboxing a null value, as in int n = getMusicLength(), throws
     * NullPointerException.
     */
    private Integer musicLength;//	Y	音频时长
    private Double fileSize;//	Y	文件大小
    private String isFree;// Y	Y免费，N收费
    private String status;//	Y	Y已购买，N没有购买

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public Double getFileSize() {
        return fileSize;
    }

    public String getIsFree() {
        return isFree;
    }

    public Integer getMusicLength() {
        return musicLength;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public void setFileSize(Double fileSize) {
        this.fileSize = fileSize;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public void setMusicLength(Integer musicLength) {
        this.musicLength = musicLength;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "BookDetailDto{" +
                "coverImgUrl='" + coverImgUrl + '\'' +
                ", musicUrl='" + musicUrl + '\'' +
                ", musicLength=" + musicLength +
                ", fileSize=" + fileSize +
                ", isFree='" + isFree + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
