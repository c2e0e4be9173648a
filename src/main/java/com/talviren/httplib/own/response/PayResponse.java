/*
 * Carries payment data in two forms on top of BaseResponse: a plain String and a WechatPayDto. The
 * two fields are independent, so either may be null.
 */
package com.talviren.httplib.own.response;

import com.talviren.httplib.http.core.BaseResponse;
import com.talviren.httplib.own.dto.WechatPayDto;

public class PayResponse extends BaseResponse {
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
