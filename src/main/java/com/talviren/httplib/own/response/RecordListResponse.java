/*
 * Wraps a list of OrderRewardDto on top of BaseResponse, stored by reference and null until
 * setRewardList is called.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.OrderRewardDto;

import java.util.List;

public class RecordListResponse extends BaseResponse {
    private List<OrderRewardDto> rewardList;

    public List<OrderRewardDto> getRewardList() {
        return rewardList;
    }

    public void setRewardList(List<OrderRewardDto> rewardList) {
        this.rewardList = rewardList;
    }
}
