/*
 * Configures a WebView with fixed display settings and loads either an HTML fragment or a URL.
 * Both loaders run applySettings first. loadUrl then enables JavaScript, disables caching and
 * keeps link navigation inside the same view.
 */
package com.talviren.bluervoice.utils;

import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewUtils {

    /**
     * WebView设置操作
     * @param mWebView
     * @return
     */
    private static WebSettings applySettings(WebView mWebView) {
        WebSettings webSettings = mWebView.getSettings();
        // Zoom is turned off both as a feature and as on-screen controls, and content is laid out
        // in a single column.
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient());
        //访问的页面编码方式
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setBlockNetworkImage(false);
        // The mixed-content setting exists only from API 21. It stops HTTPS pages from loading
        // HTTP scripts and frames.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        return webSettings;
    }

    /**
     * 加载html片段
     *
     * @param htmlPart
     */
    public static void loadHtml(String htmlPart, WebView mWebView) {
        // Every "<img" gets an inline style that caps its width at 100% of its container: "<img
        // src='a.png'>" becomes "<img style='max-width:100%;height:auto;' src='a.png'>". htmlPart
        // must not be null.
        htmlPart = htmlPart.replace("<img", "<img style='max-width:100%;height:auto;'");
        applySettings(mWebView);
        // Loads with a null base URL and UTF-8 encoding; JavaScript is not enabled on this path.
        mWebView.loadDataWithBaseURL(null, htmlPart, "text/html", "UTF-8", null);
    }

    /**
     * 加载网页
     *
     * @param url
     */
    public static void loadUrl(String url, WebView mWebView) {
        WebSettings webSettings = applySettings(mWebView);
        webSettings.setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.loadUrl(url);//加载Url
        // Replaces the plain client set by applySettings so that every clicked link loads in this
        // same WebView.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                //在当前的webview中跳转到新的url
                return true;
            }
        });
    }

}
