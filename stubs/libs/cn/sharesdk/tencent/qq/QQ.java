// Stand-in for ShareSDK's QQ platform (QQ). Like every platform here it shares
// nothing and signs nobody in (see cn.sharesdk.framework.Platform).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

/**
 * The QQ platform.
 */
public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }

    /**
     * What a share to QQ carries.
     */
    public static class ShareParams extends Platform.ShareParams {
    }
}
