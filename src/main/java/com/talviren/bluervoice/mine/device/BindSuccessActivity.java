/*
 * Shows the binding-success screen and closes it with result 102, either three seconds after
 * initContent or when the back icon is tapped. The timer is kept in a field so that onDestroy can
 * cancel it if the screen closes first.
 */
package com.talviren.bluervoice.mine.device;

import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * BindSuccessActivity class.
 * 绑定设备成功自定义提示
 */
@ContentView(R.layout.activity_bind_success)
public class BindSuccessActivity extends BaseActivity {
    private Timer timer;

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.device_config_bind_success_title));
        rhythmView.setVisibility(View.GONE);

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                setResult(102);
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * Back press only records result 102 and does not call the superclass, so the screen stays
     * open until the timer or the back icon finishes it.
     */
    @Override
    public void onBackPressed() {
        setResult(102);
    }

    @Event({
            R.id.back_iv
    })
    private void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                setResult(102);
                finish();
                break;
        }
    }
}
