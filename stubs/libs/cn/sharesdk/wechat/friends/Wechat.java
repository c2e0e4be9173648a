// Stand-in for ShareSDK's Wechat platform (WeChat friends). Like every platform here it shares
// nothing and signs nobody in (see cn.sharesdk.framework.Platform).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/**
 * The WeChat friends platform.
 */
public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }

    /**
     * What a share to Wechat carries.
     */
    public static class ShareParams extends Platform.ShareParams {
    }
}
