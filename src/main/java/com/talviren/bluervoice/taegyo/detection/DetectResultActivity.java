/*
 * A result screen whose layout is set through @ContentView; initContent does no setup.
 */
package com.talviren.bluervoice.taegyo.detection;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_detect_result)
public class DetectResultActivity extends BaseActivity {

    @Override
    public void initContent() {


    }
}
