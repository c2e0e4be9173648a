/*
 * Carries a list of VideoDto and a long total count on top of BaseResponse.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.VideoDto;

import java.util.List;

public class AllVideoListResponse extends BaseResponse {
    /**
     * Starts at 0 and is not derived from videoList, so it may differ from the list's size.
     */
    private long totalCount;
    private List<VideoDto> videoList;

    public long getTotalCount() {
        return totalCount;
    }

    public List<VideoDto> getVideoList() {
        return videoList;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void setVideoList(List<VideoDto> videoList) {
        this.videoList = videoList;
    }
}
