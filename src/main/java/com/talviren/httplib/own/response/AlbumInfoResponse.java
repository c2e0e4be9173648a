/*
 * Holds one AlbumDto on top of BaseResponse, stored and returned through a plain getter and setter
 * pair.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.AlbumDto;

public class AlbumInfoResponse extends BaseResponse {
    private AlbumDto albumInfo;

    public AlbumDto getAlbumInfo() {
        return albumInfo;
    }

    public void setAlbumInfo(AlbumDto albumInfo) {
        this.albumInfo = albumInfo;
    }
}
