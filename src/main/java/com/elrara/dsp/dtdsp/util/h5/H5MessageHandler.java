/*
 * Changes DspH5Activity's shared fields on the thread whose looper it was created on. It sets
 * jsBackEnabled, and for a refresh it clears the loadFailed flag that H5WebViewClient sets and
 * H5WebChromeClient reads.
 */
package com.elrara.dsp.dtdsp.util.h5;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;

/**
 * Messages from the JS bridge and the refresh button, numbered as H5Activity's handler numbers
 * them: 1 gives Back to the screen, 2 hands it to the page, 3 reloads without cache, 4 hides the
 * refresh button.
 */
class H5MessageHandler extends Handler {

    private final DspH5Activity activity;

    H5MessageHandler(DspH5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            activity.jsBackEnabled = true;
            break;
        case 2:
            activity.jsBackEnabled = false;
            break;
        case 3:
            // Runs even when webLoader is null, so a refresh prunes the cache whether or not a
            // reload follows.
            DspH5Activity.pruneCache(activity, 0);
            if (activity.webLoader != null) {
                // Cleared before the reload so H5WebChromeClient shows the page at 100%; if this
                // load fails too, onReceivedError sets it again.
                activity.loadFailed = false;
                // The mode is not restored afterwards, so later loads in this page skip the cache
                // as well.
                activity.webLoader.setCacheMode(WebSettings.LOAD_NO_CACHE);
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.webView.reload();
            }
            break;
        case 4:
            if (activity.refreshButton != null) {
                activity.refreshButton.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }
}
