/*
 * Describes one audio item with its id, title, length, size and address. The numeric fields are
 * boxed Integer and Double, so absent values stay null instead of turning into 0.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;

public class FmDayDto implements Serializable {
    private Integer fmId;//	Y	主键
    private String  title;// Y		标题
    /**
     * Unboxing a null here, as in int n = getFmLength(), throws NullPointerException.
     */
    private Integer fmLength;//	Y	时长
    private Double fileSize;//	Y	文件大小
    private String  fmUrl;//	Y	地址

    public Double getFileSize() {
        return fileSize;
    }

    public Integer getFmId() {
        return fmId;
    }

    public Integer getFmLength() {
        return fmLength;
    }

    public String getFmUrl() {
        return fmUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setFileSize(Double fileSize) {
        this.fileSize = fileSize;
    }

    public void setFmId(Integer fmId) {
        this.fmId = fmId;
    }

    public void setFmLength(Integer fmLength) {
        this.fmLength = fmLength;
    }

    public void setFmUrl(String fmUrl) {
        this.fmUrl = fmUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
