/*
 * Shows a web page in a WebView activity: launch packs url and title extras into an intent,
 * onCreate reads them into static fields, adds an http prefix where it is missing, then wires up
 * the WebView with a JavaScript bridge, custom clients and a download listener, choosing the cache
 * mode from the network state. The back key either steps back through WebView history or, when
 * jsBackEnabled is false, hands the event to page script. Refresh clicks go through messageHandler
 * rather than reloading directly. A static helper recursively prunes old files from the app cache
 * directory.
 */
package com.elrara.dsp.dtdsp.util.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrara.dsp.dtdsp.R;
import com.elrara.libs.h5.AllJavaScriptInterface;
import com.elrara.libs.h5.LinkFactory;
import com.elrara.libs.h5.WebViewSetting;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.Date;

/**
 * Web Ad activity which shows web link content in a WebView
 */
public class DspH5Activity extends Activity implements View.OnClickListener {
    /**
     * Static, so the values from the most recent parseIntentExtras are shared by every instance
     * and outlive the activity.
     */
    protected static String url = null;
    protected static String title = null;

    final static String TAG = DspH5Activity.class.getSimpleName();
    WebView webView;
    WebViewSetting webLoader;

    private View backButton;
    ImageButton refreshButton;
    TextView titleView;
    ProgressBar progressBar;
    /**
     * Starts true; when false, the back key is passed to page script instead of WebView history.
     */
    protected boolean jsBackEnabled = true;
    boolean loadFailed = false;

    /**
     * Handed to the JavaScript interface, so page calls and the refresh button both post messages
     * to this handler.
     */
    @SuppressLint("HandlerLeak")
    protected Handler messageHandler = new H5MessageHandler(this);

    /**
     * Recursively deletes entries not modified within ageInDays and counts them; a subdirectory is
     * emptied first, so File.delete, which fails on non-empty directories, can remove it if it is
     * old too. Null or non-directory input returns 0. Example: ageInDays 7 sets the cutoff at now
     * minus 604,800,000 ms, computed in long because DAY_IN_MILLIS is long.
     */
    static int deleteOldFiles(File fileOrDirectory, int ageInDays) {
        int totalDeleted = 0;
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            try {
                for (File child : fileOrDirectory.listFiles()) {

                    if (child.isDirectory()) {
                        totalDeleted += deleteOldFiles(child, ageInDays);
                    }
                    if (child.lastModified() < (new Date().getTime() - (ageInDays * DateUtils.DAY_IN_MILLIS))) {
                        if (child.delete()) {
                            totalDeleted++;
                        }
                    }
                }
            } catch (Exception e) {
                // An exception ends the walk of this directory, but deletions already counted are
                // kept in the returned total.
                Log.e(DspH5Activity.TAG, String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }
        return totalDeleted;
    }

    private void loadPage(int loadMode, String dspH5PageUrl) {
        setupWebView(loadMode, dspH5PageUrl);
    }

    /**
     * Delete the files older than ageInDays days from the application cache
     */
    public static void pruneCache(Context context, int ageInDays) {
        Log.i(TAG, String.format("Starting cache prune, deleting files older than %d days", ageInDays));
        int numDeletedFiles = deleteOldFiles(context.getCacheDir(), ageInDays);
        Log.i(TAG, String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
    }

    public static void launch(Context context, String url, String title) {
        Intent intent = new Intent(context, DspH5Activity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    final void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    private void setupWebView(int loadMode, final String url) {
        backButton = findViewById(R.id.dt_h5_title_btn_back);
        refreshButton = (ImageButton) findViewById(R.id.dt_h5_title_btn_refresh);
        titleView = (TextView) findViewById(R.id.dt_h5_title_txt);

        webView = (WebView) findViewById(R.id.dt_h5_webview);
        progressBar = (ProgressBar) findViewById(R.id.dt_h5_progress_bar);

        if (url != null) {
            webLoader = new WebViewSetting(this, webView, url);
            webLoader.initWebView(loadMode);

            AllJavaScriptInterface ajsi = new AllJavaScriptInterface(this, webView, null, messageHandler);
            // Exposes the bridge to page script under the name "Life".
            webView.addJavascriptInterface(ajsi, "Life");
            webView.getSettings().setBuiltInZoomControls(false);
            webView.setWebViewClient(new H5WebViewClient(this, ajsi));
            webView.setWebChromeClient(new H5WebChromeClient(this));
            webView.setDownloadListener(new H5DownloadListener(this));
            backButton.setOnClickListener(this);
            refreshButton.setOnClickListener(this);
            titleView.setText(title);
        } else {
            // Without a URL the activity finishes and shows a tip instead of loading anything.
            finish();
            Tip.show(this, "网络不给力，快检查下你的网络吧");
        }
    }

    private void parseIntentExtras() {
        final Intent intent = getIntent();
        // Both extras must be present, though their values may still be null.
        if (!intent.hasExtra("url") || !intent.hasExtra("title")) {
            finish();
            Tip.show(this, "网络不给力，快检查下你的网络吧");
        } else {
            url = getIntent().getExtras().getString("url");
            if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                url = "http://" + url;
            }
            title = getIntent().getExtras().getString("title");
            SwitchLogger.i(TAG, "load url:" + url + ",title name:" + title);
        }
    }

    private void goBackOrFinish() {
        // Back first walks the WebView history and closes the activity only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    protected void openExternalLink(String url) {
        if (!TextUtils.isEmpty(url)) {
            LinkFactory.http(this, url);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dt_h5_title_btn_back) {
            goBackOrFinish();
        } else if (id == R.id.dt_h5_title_btn_refresh) {
            // Refresh is posted as message 3 to messageHandler instead of being done here.
            messageHandler.sendEmptyMessage(3);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dt_h5);
        parseIntentExtras();
        // parseIntentExtras may already have called finish, so the WebView setup is skipped.
        if (isFinishing()) {
            return;
        }
        // Offline, cached pages are preferred so content can still load without a network.
        if (NetUtil.isConnected(this)) {
            loadPage(WebSettings.LOAD_DEFAULT, url);
        } else {
            loadPage(WebSettings.LOAD_CACHE_ELSE_NETWORK, url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView stays null when onCreate returned early, so it is checked before being torn
        // down.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SwitchLogger.i(TAG, "click back button");
            if (!jsBackEnabled) {
                // Android与JS交互onBackPressed()
                webView.loadUrl("javascript:App.TriggerBack()");
            } else {
                goBackOrFinish();
            }
            // The back key is always consumed here, so the default finish never runs.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
