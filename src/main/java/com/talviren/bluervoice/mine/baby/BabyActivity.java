/*
 * Screen whose only setup step, run from initContent, passes its injected top title bar to
 * ImmerseModeUtils.applyTopMargin.
 */
package com.talviren.bluervoice.mine.baby;

import android.view.View;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.utils.ImmerseModeUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_baby)
public class BabyActivity extends BaseActivity {

    @ViewInject(R.id.top_title_rlt)
    View topTitleView;

    @Override
    public void initContent() {
        ImmerseModeUtils.applyTopMargin(this, topTitleView);
    }
}
