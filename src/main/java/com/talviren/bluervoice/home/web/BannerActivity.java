/*
 * Shows a banner's web page: the BannerDto passed in the launching intent supplies the title and
 * the URL loaded into the WebView, and the screen closes at once when that extra is absent. Back,
 * from either the key event or onBackPressed, first steps back through the page history and closes
 * the screen only when there is no earlier page.
 */
package com.talviren.bluervoice.home.web;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.utils.WebViewUtils;
import com.talviren.httplib.own.dto.BannerDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_banner)
public class BannerActivity extends BaseActivity {

    // ===========FindView===========
    @ViewInject(R.id.webview)
    WebView webView;
    // ===========Fields===========
    private BannerDto banner;

    // ===========Function===========
    private boolean readBannerExtra(Intent intent) {
        banner = (BannerDto) intent.getSerializableExtra("com.talviren.bluervoice.EXTRA_BANNER_DTO");
        return banner != null;
    }
    // ===========Override===========


    @Override
    public void initContent() {
        // Without the extra there is nothing to title or load, so the screen finishes before
        // banner is read.
        if (!readBannerExtra(getIntent())) {
            finish();
        } else {
            rhythmView.setVisibility(View.GONE);
            titleView.setText(banner.getName());
            WebViewUtils.loadUrl(banner.getUrl(), webView);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key after a history step, so the default handling does
        // not also close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
