/*
 * Shows the binding-failure screen with the rhythm view hidden. Its one button closes the screen
 * with result 103, which ConfigWifiActivity's onActivityResult treats as a request to restart
 * pairing.
 */
package com.talviren.bluervoice.mine.device;

import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * BindFailerActivity class.
 * 绑定设备失败自定义提示窗口
 */
@ContentView(R.layout.activity_bind_failer)
public class BindFailerActivity extends BaseActivity {

    @Override
    public void initContent() {
        titleView.setText(getResources().getString(R.string.device_config_bind_failer_title));
        rhythmView.setVisibility(View.GONE);
    }

    @Event({
            R.id.again_search_cdv
    })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.again_search_cdv:
                setResult(103);
                finish();
                break;
        }
    }
}
