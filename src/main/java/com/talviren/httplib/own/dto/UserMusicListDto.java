/*
 * Holds one track entry of a user's music list: list and track ids, audio URL, title, length and
 * image. These are a subset of MusicDto's fields, without the table mapping. Accessors store and
 * return values unchanged, and toString prints all six fields.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;

public class UserMusicListDto implements Serializable {
    /**
     * Both ids are primitive ints that read 0 until set, so an unfilled entry shows listId=0 and
     * musicId=0 in toString.
     */
    private int listId;
    private int musicId;
    private String musicUrl;

    private String title;
    /**
     * No unit is fixed in the code; 0 means either unset or a zero length.
     */
    private int musicLength;
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public int getListId() {
        return listId;
    }

    public int getMusicId() {
        return musicId;
    }

    public int getMusicLength() {
        return musicLength;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public void setMusicLength(int musicLength) {
        this.musicLength = musicLength;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "UserMusicListDto{" +
                "listId=" + listId +
                ", musicId=" + musicId +
                ", musicUrl='" + musicUrl + '\'' +
                ", title='" + title + '\'' +
                ", musicLength=" + musicLength +
                ", imgUrl='" + imgUrl + '\'' +
                '}';
    }
}
