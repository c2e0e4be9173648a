/*
 * Shows a text page whose body comes from the server. initContent, called by BaseActivity, hides
 * the rhythm view, sets the title from the name extra and starts the fetch for the keyword extra.
 * A successful reply's HTML is loaded into the injected WebView, and the request handle is kept so
 * that onDestroy can cancel it.
 */
package com.talviren.bluervoice.webview;

import android.view.View;
import android.webkit.WebView;

import com.talviren.bluervoice.R;
import com.talviren.bluervoice.base.BaseActivity;
import com.talviren.bluervoice.utils.WebViewUtils;
import com.talviren.httplib.http.ResultCallback;
import com.talviren.httplib.own.HttpHelper;
import com.talviren.httplib.own.response.ContentResponse;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows one of the app's own text pages (user agreement "privacy", "help", "original",
 * "radio_help"): the keyword extra names the page, fetched as HTML from the server, and the name
 * extra is the title.
 */
@ContentView(R.layout.activity_webview)
public class WebViewActivity extends BaseActivity {

    @ViewInject(R.id.webview)
    WebView webView;

    /**
     * Handle of the content fetch, kept only so that onDestroy can cancel it.
     */
    private Callback.Cancelable contentRequest;

    private void loadContent(String keyword) {
        contentRequest = HttpHelper.getOtherRequest().getContent(keyword, new ResultCallback<ContentResponse>(this) {
            @Override
            public boolean onResultStart() {
                // Because this activity is the callback's context, returning true makes
                // ResultCallback show its loading dialog until the request finishes.
                return true;
            }

            @Override
            public void onResultSuccess(ContentResponse response) {
                // A reply without content leaves the page blank; failure and network errors fall
                // back to ResultCallback's default toasts.
                if (response.getContent() != null) {
                    WebViewUtils.loadHtml(response.getContent(), webView);
                }
            }
        });
    }

    @Override
    public void initContent() {
        rhythmView.setVisibility(View.GONE);
        titleView.setText(getIntent().getStringExtra("com.talviren.bluervoice.EXTRA_WEBVIEW_NAME"));
        loadContent(getIntent().getStringExtra("com.talviren.bluervoice.EXTRA_WEBVIEW_KEYWORD"));
    }

    @Override
    protected void onDestroy() {
        // Cancels a fetch that is still pending when the activity is destroyed.
        if (contentRequest != null && !contentRequest.isCancelled()) {
            contentRequest.cancel();
        }
        super.onDestroy();
    }
}
