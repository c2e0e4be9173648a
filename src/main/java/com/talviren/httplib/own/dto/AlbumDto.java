/*
 * Carries one album's data as a plain bean with accessors and no logic, including the album's
 * tracks as a nested list of MusicDto. Because it implements Serializable, the nested list and its
 * elements must also be serializable for an instance to be written out.
 */
package com.talviren.httplib.own.dto;

import java.io.Serializable;
import java.util.List;

public class AlbumDto implements Serializable {
    private String title;//	标题
    private String label;//	标签
    private String desc;//	描述
    private String coverImgUrl;//	封面
    private int musicTotal;//	歌曲数量
    private int playCount;//	播放量
    /**
     * Y or N flag held as a String. Test it with "Y".equals(status), which also treats null as not
     * bought; isCollect below works the same way.
     */
    private String status;//	Y已购买，N未购买
    private long addTime;//	添加时间
    private String isCollect;//	Y已收藏，N未收藏
    private int albumId;//	主键
    /**
     * Held as a double, so sums of prices can pick up binary rounding; for example, 0.1 + 0.2
     * gives 0.30000000000000004.
     */
    private double price;//	价格

    /**
     * Null until setMusicDto is called. musicTotal is a separate field and is not derived from
     * this list's size.
     */
    private List<MusicDto> musicDto;

    public long getAddTime() {
        return addTime;
    }

    public int getAlbumId() {
        return albumId;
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

    public List<MusicDto> getMusicDto() {
        return musicDto;
    }

    public int getMusicTotal() {
        return musicTotal;
    }

    public int getPlayCount() {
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

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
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

    public void setMusicDto(List<MusicDto> musicDto) {
        this.musicDto = musicDto;
    }

    public void setMusicTotal(int musicTotal) {
        this.musicTotal = musicTotal;
    }

    public void setPlayCount(int playCount) {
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
