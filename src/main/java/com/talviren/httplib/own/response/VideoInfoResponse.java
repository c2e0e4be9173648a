/*
 * Holds one VideoDto on top of BaseResponse, whereas AllVideoListResponse carries a list of the
 * same type.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.VideoDto;

public class VideoInfoResponse extends BaseResponse {
    private VideoDto videoInfo;

    public VideoDto getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoDto videoInfo) {
        this.videoInfo = videoInfo;
    }
}
