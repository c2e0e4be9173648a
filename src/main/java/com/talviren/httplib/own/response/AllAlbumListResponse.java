/*
 * Carries a list of AlbumDto together with a separate long total count on top of BaseResponse. The
 * two values are set independently, so nothing ties the count to the list size.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.AlbumDto;

import java.util.List;

public class AllAlbumListResponse extends BaseResponse {
    private List<AlbumDto> albumList;
    private long totalCount;

    public List<AlbumDto> getAlbumList() {
        return albumList;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setAlbumList(List<AlbumDto> albumList) {
        this.albumList = albumList;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }
}
