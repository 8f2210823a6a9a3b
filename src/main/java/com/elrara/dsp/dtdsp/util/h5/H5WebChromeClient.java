/*
 * Reads DspH5Activity's progressBar, loadFailed and titleView, and its static title.
 * H5WebViewClient sets loadFailed on an error, and H5MessageHandler clears it before a refresh.
 */
package com.elrara.dsp.dtdsp.util.h5;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The progress bar follows the load and goes at 100%, when the page shows unless the load failed.
 * The page's own title fills the title bar when the screen was opened without one.
 */
class H5WebChromeClient extends WebChromeClient {

    private final DspH5Activity activity;

    H5WebChromeClient(DspH5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
        if (newProgress == 100) {
            activity.progressBar.setVisibility(View.GONE);
            // Progress still reaches 100 after an error, and this check keeps the hidden WebView
            // hidden in that case.
            if (!activity.loadFailed) {
                activity.showWebView();
            }
        } else {
            // Any value below 100 shows the bar again, so a later load brings it back.
            activity.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (TextUtils.isEmpty(DspH5Activity.title)) {
            activity.titleView.setText(title);
        }
    }
}
