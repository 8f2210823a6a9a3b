/*
 * Drops the user agent, disposition, type and length of a download the WebView reports. Only its
 * URL goes to DspH5Activity.openExternalLink, as H5WebViewClient does with non-web links.
 */
package com.elrara.dsp.dtdsp.util.h5;

import android.webkit.DownloadListener;

/**
 * A download the page starts is handed on, as the app's H5 screen hands its downloads on.
 */
class H5DownloadListener implements DownloadListener {

    private final DspH5Activity activity;

    H5DownloadListener(DspH5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        activity.openExternalLink(url);
    }
}
