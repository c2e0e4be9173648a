/*
 * Adds a list of MusicDto to BaseResponse; the getter returns the field itself, not a copy.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.MusicDto;
import java.util.List;

/**
 * One page of tracks.
 */
public class MusicListResponse extends BaseResponse {
    private List<MusicDto> musicList;

    public List<MusicDto> getMusicList() {
        return musicList;
    }
}
