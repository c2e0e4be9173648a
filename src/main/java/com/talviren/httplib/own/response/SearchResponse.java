/*
 * Groups four independent result lists, of AlbumDto, MusicDto, RadioDto and VideoDto, into one
 * BaseResponse subclass. Each list has its own getter and setter, and none is filled from another,
 * so a caller must null-check each one it reads.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.AlbumDto;
import com.talviren.httplib.own.dto.MusicDto;
import com.talviren.httplib.own.dto.RadioDto;
import com.talviren.httplib.own.dto.VideoDto;

import java.util.List;

public class SearchResponse extends BaseResponse {
    private List<AlbumDto> albumList;
    private List<MusicDto> musicList;
    private List<RadioDto> radioList;
    private List<VideoDto> videoList;

    /**
     * Returns the stored list itself rather than a copy, so changes made through it are seen by
     * later readers.
     */
    public List<AlbumDto> getAlbumList() {
        return albumList;
    }

    public List<MusicDto> getMusicList() {
        return musicList;
    }

    public List<RadioDto> getRadioList() {
        return radioList;
    }

    public List<VideoDto> getVideoList() {
        return videoList;
    }

    public void setAlbumList(List<AlbumDto> albumList) {
        this.albumList = albumList;
    }

    public void setMusicList(List<MusicDto> musicList) {
        this.musicList = musicList;
    }

    public void setRadioList(List<RadioDto> radioList) {
        this.radioList = radioList;
    }

    public void setVideoList(List<VideoDto> videoList) {
        this.videoList = videoList;
    }
}
