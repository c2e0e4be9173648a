/*
 * Base callback for Auth's listeners. Only onComplete must be implemented; onStart, onCancel,
 * onError and onFinish do nothing by default.
 */
package com.talviren.sharelib;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public abstract class AuthCallback implements IAuthCallback{

    public void onStart() {
    }

    public void onCancel(Platform platform, int action) {

    }

    public void onError(Platform platform, int action, Throwable throwable) {

    }

    public abstract void onComplete(Platform platform, int action, HashMap<String, Object> hashMap);

    public void onFinish() {

    }
}
