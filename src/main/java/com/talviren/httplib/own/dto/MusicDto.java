/*
 * Maps one row of the t_music_info table through xUtils annotations, with each field bound to a
 * column of the same name, and also serves as a serializable carrier for a track's details. It
 * ties the track to a user, a list and an album, and keeps the album's title and price in the same
 * row. Accessors store and return values unchanged with no checks, and toString prints all
 * seventeen fields for logging.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "t_music_info")
public class MusicDto implements Serializable {

    /**
     * Marked as the id column with autoGen=true, so the database generates the key on insert
     * rather than taking it from the caller. It is separate from musicId, which identifies the
     * track.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    /**
     * userId, listId and albumId are primitive ints, so an unset value reads and is stored as 0,
     * the same as an explicit 0.
     */
    @Column(name = "userId")
    private int userId;
    @Column(name = "listId")
    private int listId;
    @Column(name = "albumId")
    private int albumId;
    @Column(name = "musicId")
    private int musicId;
    @Column(name = "title")
    private String title;

    @Column(name = "musicUrl")
    private String musicUrl;
    @Column(name = "musicLength")
    private int musicLength;
    /**
     * Stored as a double; the code sets no unit, so callers must agree on one.
     */
    @Column(name = "fileSize")
    private double fileSize;

    @Column(name = "author")
    private String author;
    @Column(name = "playCount")
    private int playCount;
    @Column(name = "label")
    private String label;
    /**
     * Kept as text rather than a boolean and never checked, so whatever flag string the source
     * supplies is stored as is; the same holds for status.
     */
    @Column(name = "isFree")
    private String isFree;
    @Column(name = "imgUrl")
    private String imgUrl;
    @Column(name = "status")
    private String status;
    @Column(name = "albumTitle")
    private String albumTitle;
    /**
     * A double, so prices in binary floating point can be inexact; for example 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    @Column(name = "albumPrice")
    private double albumPrice;

    public int getAlbumId() {
        return albumId;
    }

    public double getAlbumPrice() {
        return albumPrice;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAuthor() {
        return author;
    }

    public double getFileSize() {
        return fileSize;
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIsFree() {
        return isFree;
    }

    public String getLabel() {
        return label;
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

    public int getPlayCount() {
        return playCount;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public int getUserId() {
        return userId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public void setAlbumPrice(double albumPrice) {
        this.albumPrice = albumPrice;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public void setLabel(String label) {
        this.label = label;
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

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not, so a track with no title
        // prints title='null' and an unset price prints albumPrice=0.0.
        return "MusicDto{" +
                "id=" + id +
                ", userId=" + userId +
                ", listId=" + listId +
                ", albumId=" + albumId +
                ", musicId=" + musicId +
                ", title='" + title + '\'' +
                ", musicUrl='" + musicUrl + '\'' +
                ", musicLength=" + musicLength +
                ", fileSize=" + fileSize +
                ", author='" + author + '\'' +
                ", playCount=" + playCount +
                ", label='" + label + '\'' +
                ", isFree='" + isFree + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", status='" + status + '\'' +
                ", albumTitle='" + albumTitle + '\'' +
                ", albumPrice=" + albumPrice +
                '}';
    }
}
