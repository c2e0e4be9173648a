/*
 * Base for the app's activities. onCreate injects annotated views and click handlers with xUtils,
 * applies immersive mode, calls the subclass's initContent, registers the activity with
 * MyApplication and starts listening for local music-status broadcasts; onDestroy undoes the
 * registration and the listening. Screens whose layout has a rhythm view get its spectrum
 * animation started or stopped by those broadcasts, and again on each resume from MediaManager's
 * state; screens without one receive onPlayStatusChanged instead. Helpers cover launching
 * activities, toasts, a purchase helper and a PermissionManager created on first use.
 */
package com.talviren.bluervoice.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talviren.bluervoice.MyApplication;
import com.talviren.bluervoice.R;
import com.talviren.bluervoice.listen.play.PlayActivity;
import com.talviren.bluervoice.manager.MediaManager;
import com.talviren.bluervoice.manager.MediaType;
import com.talviren.bluervoice.manager.PermissionManager;
import com.talviren.bluervoice.utils.BuyHelper;
import com.talviren.bluervoice.utils.ImmerseModeUtils;
import com.talviren.bluervoice.utils.InputMethodUtils;
import com.talviren.bluervoice.utils.ToastUtil;
import com.talviren.bluervoice.view.SpectrumBar;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public abstract class BaseActivity extends AppCompatActivity {
    private PermissionManager permissionManager;
    @ViewInject(R.id.title_tv)
    public TextView titleView;
    @ViewInject(R.id.rhythm_iv)
    public SpectrumBar rhythmView;
    public BuyHelper buyHelper;
    /**
     * Status "0" starts the spectrum animation; any other value, null included, stops it.
     */
    private BroadcastReceiver musicStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.talviren.bluervoice.ACTION_MUSIC_PLAY_STATUS".equals(intent.getAction())) {
                String status = intent.getStringExtra("com.talviren.bluervoice.ACTION_MUSIC_PLAY_STATUS");
                if (rhythmView == null) {
                    onPlayStatusChanged(status);
                } else if ("0".equals(status)) {
                    rhythmView.startAnimation();
                } else {
                    rhythmView.stopAnimation();
                }
            }
        }
    };

    private void registerMusicStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talviren.bluervoice.ACTION_MUSIC_PLAY_STATUS");
        LocalBroadcastManager.getInstance(this).registerReceiver(musicStatusReceiver, intentFilter);
    }

    private void unregisterMusicStatusReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(musicStatusReceiver);
    }

    /**
     * Wired by xUtils during injection in onCreate; it delegates to onBackPressed so subclass
     * overrides also apply to the on-screen back button.
     */
    @Event(R.id.back_iv)
    private void onBackEvent(View view) {
        switch (view.getId()) {
            case R.id.back_iv:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Event(R.id.rhythm_iv)
    private void onPlayEvent(View view) {
        launchActivity(PlayActivity.class);
    }

    public abstract void initContent();

    public MyApplication getMyApplication() {
        return (MyApplication) getApplication();
    }

    public void hideSoftInput(Context context) {
        InputMethodUtils.hideSoftInput(context);
    }

    public void launchActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
    }

    /**
     * A null intent is replaced by an empty one; a passed intent is retargeted in place, so the
     * caller's object now points at cls with its extras kept.
     */
    public void launchActivityForResult(Class<?> cls, Intent intent, int requestCode) {
        if (null == intent) {
            intent = new Intent();
        }
        intent.setClass(this, cls);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Starts cls for a result with request code 0 and no extras.
     */
    public void launchActivityWithoutIntent(Class<?> cls) {
        launchActivityForResult(cls, null, 0);
    }

    public void onPlayStatusChanged(String status) {
    }

    public void showToast(String str) {
        ToastUtil.show(getApplicationContext(), str);
    }

    public void showToastResource(int id) {
        ToastUtil.show(getApplicationContext(), getApplication().getResources().getString(id));
    }

    /**
     * Each call replaces any earlier helper; refreshPrice and purchase do nothing until this has
     * run once.
     */
    public void startBuy(String startType, int itemId, BuyHelper.OnBuyCallBack callBack) {
        buyHelper = new BuyHelper(this, startType, itemId);
        buyHelper.setCallBack(callBack);
    }

    public void refreshPrice(String isFree, String status, String title, double price) {
        if (buyHelper != null)
            buyHelper.refreshPrice(isFree, status, title, price);
    }

    public void purchase() {
        if (buyHelper != null)
            buyHelper.purchase();
    }

    /**
     * Created on first request only; onRequestPermissionsResult forwards results only after that.
     */
    public PermissionManager getPermissionManager() {
        if (permissionManager == null) {
            permissionManager = new PermissionManager(this);
        }
        return permissionManager;
    }

    /**
     * Calls finish after the default back handling as well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * initContent runs after injection so subclasses can use injected views, and before the music
     * receiver is registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        ImmerseModeUtils.setImmerseMode(this);
        ImmerseModeUtils.clearTranslucentFlag(this);
        initContent();
        getMyApplication().addActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        registerMusicStatusReceiver();
    }

    @Override
    protected void onDestroy() {
        // After super.onDestroy the activity is dropped from MyApplication's list, so
        // logoutToLogin no longer finishes it, and the spectrum animation is stopped.
        super.onDestroy();
        //remove for MyApplication instance
        getMyApplication().removeActivity(this);
        unregisterMusicStatusReceiver();
        if (rhythmView != null) {
            rhythmView.stopAnimation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionManager != null) {
            permissionManager.setDeniedMessage("当前应用权限被禁用，是否前往开启？").onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (rhythmView != null) {
            if (MediaManager.getInstance().isPlaying(MediaType.ALBUM)) {
                rhythmView.startAnimation();
            } else {
                rhythmView.stopAnimation();
            }
        }
    }
}
