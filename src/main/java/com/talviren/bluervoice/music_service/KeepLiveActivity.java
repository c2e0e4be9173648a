/*
 * Shows a window one pixel wide and one pixel high in the top-left corner while the screen is off,
 * and finishes itself on the first screen-on or unlock broadcast. The receiver lives exactly as
 * long as the activity: it is registered in onCreate and unregistered in onDestroy.
 */
package com.talviren.bluervoice.music_service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 一像素保活页面：熄屏时由MainActivity启动，亮屏或解锁后自行关闭
 */
public class KeepLiveActivity extends Activity {

    private BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Either event ends the activity, so it closes as soon as the screen lights up, even
            // before the user unlocks.
            if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 窗口缩成左上角一个像素
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        // Gravity START | TOP with x and y at 0 pins the one-pixel window to the corner.
        window.setAttributes(params);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenOnReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(screenOnReceiver);
        super.onDestroy();
    }
}
