package com.talviren.httplib.own.dto;

import java.io.Serializable;

/**
 * A home banner: its picture, and the page it opens (none when url is blank).
 */
public class BannerDto implements Serializable {
    private String imgUrl;
    private String url;
    private String name;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
