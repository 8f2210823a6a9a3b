/*
 * Works with the other H5 listeners through DspH5Activity. Non-web links go to its
 * openExternalLink, the same path downloads take. An error sets its loadFailed flag, which
 * H5WebChromeClient reads at 100% and H5MessageHandler clears before a refresh.
 */
package com.elrara.dsp.dtdsp.util.h5;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrara.libs.h5.AllJavaScriptInterface;
import com.obrabex.libs.common.ui.Tip;

/**
 * Web links load in the page; links to other apps (market:, tel: and the like) are handed on. A
 * failed load hides the page until a refresh loads it. Each page that starts is told to the JS
 * bridge, which answers only the app's own pages.
 */
class H5WebViewClient extends WebViewClient {

    private final DspH5Activity activity;
    private final AllJavaScriptInterface bridge;

    H5WebViewClient(DspH5Activity activity, AllJavaScriptInterface bridge) {
        this.activity = activity;
        this.bridge = bridge;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Each start is passed on with its URL, so the bridge sees the address before the page
        // loads.
        bridge.onPageStarted(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // https also starts with http and stays here. Returning false lets the WebView load the
        // URL, and returning true below tells it the URL was handled.
        if (url.startsWith("http")) {
            return false;
        }
        activity.openExternalLink(url);
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.loadFailed = true;
        // The page stays hidden until showWebView runs after a load that did not fail.
        view.setVisibility(View.GONE);
        Tip.show(activity, "网络不给力，快检查下你的网络吧");
    }
}
