/*
 * A service with no logic of its own; onBind returns null, so binding gives no interface.
 */
package com.talviren.bluervoice.pushservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推的用户推送服务，交给PushManager.initialize，推送SDK在此服务中运行
 */
public class MyPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
