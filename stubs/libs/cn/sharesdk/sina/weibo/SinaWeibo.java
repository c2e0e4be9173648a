// Stand-in for ShareSDK's SinaWeibo platform (Sina Weibo). Like every platform here it shares
// nothing and signs nobody in (see cn.sharesdk.framework.Platform).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/**
 * The Sina Weibo platform.
 */
public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
