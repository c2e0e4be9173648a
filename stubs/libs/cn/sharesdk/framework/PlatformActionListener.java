// Stand-in for ShareSDK's PlatformActionListener: hears how a platform action ended.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Told, on the main thread, how a share or a user-info request ended.
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
