/*
 * Carries a list of MusicDto and a long total count on top of BaseResponse.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.MusicDto;

import java.util.List;

public class RankClassfyListResponse extends BaseResponse {
    private List<MusicDto> musicList;
    /**
     * Set separately from musicList and not checked against it, so it may exceed the list size. It
     * reads 0 until set.
     */
    private long totalCount;

    public List<MusicDto> getMusicList() {
        return musicList;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setMusicList(List<MusicDto> musicList) {
        this.musicList = musicList;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }
}
