/*
 * Splash screen that chooses the first real screen: the guide on first launch, the main screen
 * when a user is logged in, and the login screen otherwise. An albumId query parameter from a view
 * intent is read first and passed only to the main screen. The guide and login screens open after
 * a 1500 ms timer, while the main screen opens at once.
 */
package com.talviren.bluervoice.login;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.talviren.bluervoice.MainActivity;
import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.bluervoice.utils.SharePreferenceUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;

/**
 * 启动页面
 */
@ContentView(R.layout.activity_start_page)
public class StartPageActivity extends BaseActivity {

    private String albumId;

    //延时跳转界面
    private void startActivityDelayed(final Class<?> targetActivity) {
        // The task runs on the Timer's own thread and starts the next screen after 1500 ms.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Intent mainIntent = new Intent();
                mainIntent.setClass(StartPageActivity.this, targetActivity);
                startActivity(mainIntent);
                StartPageActivity.this.finish();
            }
        }, 1500);
    }

    // 外部获取专辑id
    private void readExternalAlbumId() {
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                albumId = uri.getQueryParameter("albumId");
                Log.d(getClass().getCanonicalName(), "getOtherData: 外部获取专辑id=" + albumId);
            }
        }
    }

    //跳转处理
    private void dispatchStart() {
        //进行界面的跳转控制
        boolean isFirst = SharePreferenceUtils.getInstance(this).getBoolean("com.talviren.bluervoice.SHARE_APP_FIRST");
        // When the flag reads false, it is stored as true and the guide is shown, so the guide
        // appears only until the flag has been saved.
        if (!isFirst) {
            SharePreferenceUtils.getInstance(this).put("com.talviren.bluervoice.SHARE_APP_FIRST", true);
            startActivityDelayed(GuideActivity.class);
        } else if (UserManager.getInstance().checkLogin(null)) {
            //已登录则直接进入首页
            Intent intent = new Intent();
            intent.putExtra("com.talviren.bluervoice.EXTRA_ALBUM_ID", albumId);
            // The album id extra is null unless the app was opened by a view intent whose data
            // carries albumId.
            launchActivityForResult(MainActivity.class, intent, 0);
            finish();
        } else {
            startActivityDelayed(LoginActivity.class);
        }
    }


    @Override
    public void initContent() {
        readExternalAlbumId();
        dispatchStart();
    }

    @Override
    public void onBackPressed() {
        // Back ends the whole process, so a delayed start that is still pending never runs.
        System.exit(0);
    }
}
