/*
 * Started by MusicPlayerService; on each start it puts that service into the foreground under a
 * fixed notification id, and on API 18 and later briefly does the same for itself before stopping.
 */
package com.talviren.bluervoice.music_service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * 音乐播放服务2
 */

public class InnerService extends Service {

    private final int notificationId = 101;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If MusicPlayerService.instance is null, nothing is promoted and the service keeps
        // running.
        promoteToForeground(MusicPlayerService.instance, this);
        return super.onStartCommand(intent, flags, startId);
    }

    // 让InnerService与父Service使用相同的通知ID进入前台，随后停止InnerService
    public void promoteToForeground(Service service, Service innerService) {
        if (service != null) {
            // Android4.3以下只把父Service设为前台
            if (Build.VERSION.SDK_INT < 18) {
                service.startForeground(notificationId, new Notification());
            } else {
                service.startForeground(notificationId, new Notification());
                if (innerService != null) {
                    innerService.startForeground(notificationId, new Notification());
                    innerService.stopSelf();
                }
            }
        }
    }
}
