// Stand-in for ShareSDK's WechatMoments platform (WeChat Moments). Like every platform here it shares
// nothing and signs nobody in (see cn.sharesdk.framework.Platform).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/**
 * The WeChat Moments platform.
 */
public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME);
    }

    /**
     * What a share to WechatMoments carries.
     */
    public static class ShareParams extends Platform.ShareParams {
    }
}
