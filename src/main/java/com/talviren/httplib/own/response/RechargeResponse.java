/*
 * Carries payment data as a plain String and a WechatPayDto on top of BaseResponse, with the same
 * fields and accessors as PayResponse. Either field may be null.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.WechatPayDto;

public class RechargeResponse extends BaseResponse{
    private String payInfo;
    private WechatPayDto wechatInfo;

    public String getPayInfo() {
        return payInfo;
    }

    public WechatPayDto getWechatInfo() {
        return wechatInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public void setWechatInfo(WechatPayDto wechatInfo) {
        this.wechatInfo = wechatInfo;
    }
}
