/*
 * Wraps a list of UserMusicListDto on top of BaseResponse. The field is named musicList but holds
 * that type, not MusicDto.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.UserMusicListDto;

import java.util.List;

public class UserMusicListResponse extends BaseResponse {
    private List<UserMusicListDto> musicList;

    public List<UserMusicListDto> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<UserMusicListDto> musicList) {
        this.musicList = musicList;
    }
}
