/*
 * Configures a WebView for hybrid pages and starts loading one url. initWebView sets the scroll
 * style and enables JavaScript, DOM storage, a database and a private app cache with the caller's
 * cache mode. It then installs pass-through clients and loads the url. Callers that want their own
 * callbacks must set clients after initWebView. setCacheMode changes the mode later, for example
 * before a reload.
 */
package com.elrara.libs.h5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrabex.libs.common.util.SwitchLogger;

public class WebViewSetting {
    private static final String LOG_TAG = WebViewSetting.class.getSimpleName();
    
    private Context _context;
    private WebView _webView;
    private String _url;
    
    public WebViewSetting(Context context, WebView webView, String url) {
        _context = context;
        _webView = webView;
        _url = url;
    }
    
    public void initWebView(int loadMode) {
        _webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        initWebViewSetting(loadMode);
        initWebViewClient();
        loadUrl(_url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewSetting(int loadMode) {
        if (null == _webView) {
            return;
        }
        
        WebSettings webSettings = _webView.getSettings();
        if (null == webSettings) {
            return;
        }
        
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDatabaseEnabled(true);
        // getDir puts these under the app's private data directory, apart from getCacheDir, which
        // H5Activity.clearCache prunes.
        String dir = _context.getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        
        //设置application caches
        long maxCacheSize = 104857600L;
        webSettings.setAppCacheMaxSize(maxCacheSize);
        String appCacheDir = _context.getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCacheDir);
        
        //设置允许由文件访问
        webSettings.setAllowFileAccess(true);
        //启用application Caches，与setAppCachePath方法一起使用
        webSettings.setAppCacheEnabled(true);
        //设置缓存模式
        webSettings.setCacheMode(loadMode);

        webSettings.setBuiltInZoomControls(true);

        // densityDpi values other than low, medium and high, such as xhdpi, keep the MEDIUM
        // default.
        int density = _context.getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
        }
        webSettings.setDefaultZoom(zoomDensity);
    }

    private void initWebViewClient() {
        // These clients only call their super methods; H5Activity replaces both right after
        // initWebView returns.
        _webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });
    }
    
    private void loadUrl(String url) {
        SwitchLogger.d(LOG_TAG, "_webView.loadUrl, url=" + url);
        _webView.loadUrl(url);
    }
    
    /**
     * Changes the mode the WebView uses from then on; H5Activity passes LOAD_NO_CACHE just before
     * a forced reload.
     */
    public void setCacheMode(int mode) {
        _webView.getSettings().setCacheMode(mode);
    }
}
