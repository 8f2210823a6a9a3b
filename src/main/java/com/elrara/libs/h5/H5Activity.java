/*
 * Shows a web page in a WebView under a native title bar with back and refresh buttons and a
 * loading/error overlay, and leaves the look of the bar and overlay to subclasses through four
 * abstract setup hooks. onCreate reads the url and title from the launching intent, prepares the
 * overlay, and picks a cache mode by connectivity. initView then hands the page to WebViewSetting
 * and replaces the WebView's clients with ones that track errors and progress. Load state moves
 * through _isError and _isInited: an error before the first full load closes the activity, and
 * reaching 100% progress decides between the page and the error overlay. The "Life" JavaScript
 * interface receives _handler, whose message codes switch back handling, hide the refresh button
 * or force an uncached reload.
 */
package com.elrara.libs.h5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrara.libs.config.ServerConfig;
import com.elrara.libs.download.FileLoader;
import com.elrara.libs.share.ShareController;
import com.elrara.libs.util.GmqUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.Date;

public abstract class H5Activity extends FragmentActivity implements View.OnClickListener {
    /**
     * Static, so every instance shares it and each onCreate overwrites it with the latest intent's
     * value.
     */
    protected static  String           _url                   = null;
    /**
     * Static like _url; when empty, the first load that reaches 100% tries to fill it from the
     * page title.
     */
    protected static  String           _titleName             = null;
    private final static String TAG                      = H5Activity.class.getSimpleName(); 

    private TextView _title;
    private ImageButton _backBtn;
    private ImageButton _refreshBtn;
    private WebView _webView;
    private WebViewSetting _setting;
    private H5LoadingView _loadingView;
    private RelativeLayout _titleLayout;

    private ShareController _shareController;
    private boolean _isLoginCallback = false;
    /**
     * When true, the back button closes the activity and the back key gets default handling; when
     * false, both call App.TriggerBack() in the page instead. Messages 1 and 2 on _handler switch
     * it.
     */
    protected boolean _isTakeOverBack = true;
    /**
     * False until the first load reaches 100% progress; while false, any load error finishes the
     * activity.
     */
    private boolean _isInited = false;
    /**
     * Set by onReceivedError, then read and cleared at 100% progress, so an error decides the view
     * only for the load it belongs to.
     */
    private boolean _isError = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h5);
        
        // initData calls finish() when extras are missing; the isFinishing check keeps the rest of
        // setup from running on a closing activity.
        initData();
        if (isFinishing()) {
            return;
        }
        initDataTips();
        // Online, pages use the normal cache rules; offline, cached copies are tried before the
        // network.
        if (NetUtil.isConnected(this)) {
            init(WebSettings.LOAD_DEFAULT, _url);
        }
        else {
            init(WebSettings.LOAD_CACHE_ELSE_NETWORK, _url);
        }
    }
    
    /**
     * 初始化加载显示
     */
    protected void initDataTips() {
        _loadingView = (H5LoadingView)findViewById(R.id.loadingView_h5);
        setupLoadingView(_loadingView);
        // Tapping the error overlay posts message 3, the same forced uncached reload the refresh
        // button triggers.
        _loadingView.setErrorCallback(new H5LoadingView.Callback() {
            @Override
            public void onAction() {
                _handler.sendEmptyMessage(3);
            }
        });
    }
    
    /**
     * 显示加载中
     */
    private void showLoading() {
        if (null != _loadingView) {
            _loadingView.showLoading();
        }
    }
    
    /**
     * 显示加载成功
     */
    private void showDataView() {
        hideLoading();
        _webView.setVisibility(View.VISIBLE);
    }
    
    /**
     * 显示加载失败
     */
    private void showError() {
        // The WebView is hidden only when an overlay exists; without one, nothing changes.
        if (null != _loadingView) {
            _webView.setVisibility(View.GONE);
            _loadingView.showError();
        }
    }
    
    protected void hideLoading() {
        if (null != _loadingView) {
            _loadingView.hide();
        }
    }
    
    /**
     * 初始化头部，根据loadMode判定是否加载到缓存，url判定加载哪个url
     * @param loadMode
     * @param url 
     */
    private void init(int loadMode, String url) {
        showLoading();
        initView(loadMode, url);
    }
    
    /**
     * 初始化页面其他参数
     * @param loadMode
     * @param loadUrl
     */
    @SuppressLint("JavascriptInterface")
    protected void initView(int loadMode, String loadUrl) {
        _backBtn = (ImageButton)findViewById(R.id.back_btn);
        _refreshBtn = (ImageButton)findViewById(R.id.refresh_btn);
        _title = (TextView)findViewById(R.id.title_txt);
        _titleLayout = (RelativeLayout)findViewById(R.id.title_layout);
        _webView = (WebView)findViewById(R.id.web_view);

        // 注册js到本地的转化，AllJavaScriptInterface里面的方法是响应js操作的。
        _shareController = new ShareController(this, "H5_Activity");
        // A null url, for example a "url" extra holding null, skips all setup and finishes the
        // activity in the else branch.
        if (null != loadUrl) {
            if (!loadUrl.startsWith("http://") && !loadUrl.startsWith("https://")) {
                loadUrl = ServerConfig.HOST + loadUrl;
            }
            _setting = new WebViewSetting(this, _webView, loadUrl);
            // initWebView already installs pass-through clients and calls loadUrl; the clients set
            // below replace those, so this load's callbacks reach the handlers here.
            _setting.initWebView(loadMode);
            final AllJavaScriptInterface _lifeJSInterface = new AllJavaScriptInterface(this, _webView, _shareController, _handler);
            _webView.addJavascriptInterface(_lifeJSInterface, "Life");
            
            WebSettings settings = _webView.getSettings();
            // Overrides the built-in zoom controls that WebViewSetting turned on.
            settings.setBuiltInZoomControls(false);
            
            _webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    SwitchLogger.d(TAG, "onLoadResource, url=" + url);
                    super.onLoadResource(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    SwitchLogger.d(TAG, "onPageFinished, url=" + url);
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    SwitchLogger.d(TAG, "onPageStarted, url=" + url);
                    // Tells the JavaScript interface about every new page before the base handling
                    // runs.
                    _lifeJSInterface.onPageStarted(url);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    SwitchLogger.d(TAG, "onReceivedError, errorCode=" + errorCode + ",desc=" + description + ",failingUrl=" + failingUrl);
                    // Marks the current load as failed; onProgressChanged reads this at 100% and
                    // shows the error overlay instead of the page.
                    _isError = true;
                    // DNS and connection failures hide the page at once; other errors leave it
                    // visible until progress completes.
                    if (errorCode == ERROR_HOST_LOOKUP 
                            || errorCode == ERROR_CONNECT) {
                        _webView.setVisibility(View.GONE);
                    }
                    switch (errorCode) {
                        case ERROR_HOST_LOOKUP:// DNS 解析失败
                            Tip.show(H5Activity.this, "域名无法解析，请确保网络正常~");
                            break;
                        case ERROR_CONNECT:
                            Tip.show(H5Activity.this, "连接服务器错误，请确保网络正常~");
                            break;
                        default:
                            Tip.show(H5Activity.this, "网络不给力，快检查下你的网络吧");
                            break;
                    }
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Before any load has reached 100%, an error closes the activity; later errors
                    // only lead to the overlay.
                    if (!_isInited) {
                        finish();
                    }
                }
                
            });
            _webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    SwitchLogger.e(TAG,"progress:" + newProgress);
                    super.onProgressChanged(view, newProgress);
                    // Only the 100% callback ends a load cycle: it shows either the page or the
                    // error view, then clears _isError and sets _isInited.
                    if (newProgress == 100) {
                        if (!_isError) {
                            // 如果跳转到新的URL上的时候，会有触发onReciveError，所以要判断是否错误，有的话，就不显示了
                            SwitchLogger.d(TAG, "progress 100, showDataView");
                            // The page title is used only when the intent gave no title. A null
                            // title or one containing ".com", such as "example.com", is rejected
                            // and the empty value is kept, so the bar stays blank.
                            if (TextUtils.isEmpty(_titleName)) {
                                String pageTitle = view.getTitle();
                                if (pageTitle == null || pageTitle.contains(".com")) {
                                    pageTitle = _titleName;
                                }
                                _titleName = pageTitle;
                                _title.setText(_titleName);
                            }
                            showDataView();
                        }
                        else {
                            SwitchLogger.d(TAG, "progress 100, showError");
                            showError();
                        }
                        _isError = false;
                        _isInited = true;
                    }
                }
                
            });
            _webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // Any download the page starts goes to FileLoader when the url is non-empty.
                    downLoad(url);
                }
            });
            
            setupLeftImageButton(_backBtn);
            setupRightImageButton(_refreshBtn);
            setupTitleLayout(_titleLayout);
            // These listeners are set after the subclass hooks, so they replace any click listener
            // a hook put on the buttons.
            _backBtn.setOnClickListener(this);
            _refreshBtn.setOnClickListener(this);
            _title.setText(_titleName);
        }
        else {
            finish();
            Tip.show(this, "网络不给力，快检查下你的网络吧");
        }
    }
    
    private void initData() {
        Intent intent = getIntent();
        // Both extras must be present. If one is missing, the activity finishes with a network
        // tip, and onCreate stops at its isFinishing check.
        if (!intent.hasExtra("url") || !intent.hasExtra("title")) {
            finish();
            Tip.show(this, "网络不给力，快检查下你的网络吧");
        }
        else {
            _url  = getIntent().getExtras().getString("url"); 
            _titleName = getIntent().getExtras().getString("title");
            SwitchLogger.d(TAG, "load url:" + _url + ",title name:" + _titleName);
        }
        
    }
    
    protected void downLoad(String url) {
        if (!TextUtils.isEmpty(url)) {
            FileLoader.openUrl(this, url);
        }
    }
    
    /**
     * Walks dir depth-first and deletes every entry last modified more than numDays days ago,
     * returning how many deletes succeeded, directories included. Subdirectories are pruned before
     * their own delete is attempted, because only empty ones can be removed. Example: numDays 7
     * gives a cutoff of now minus 604,800,000 ms; with 0 the cutoff is now. The long DAY_IN_MILLIS
     * makes the product long, so it can't overflow int. An exception, such as listFiles returning
     * null, stops this level, is logged, and the count so far is returned.
     */
    static int clearCacheFolder(final File dir, final int numDays) {
        int deletedFiles = 0;
        if (dir!= null && dir.isDirectory()) {
            try {
                for (File child:dir.listFiles()) {

                    //first delete subdirectories recursively
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }

                    //then delete the files and subdirectories in this dir
                    //only empty directories can be deleted, so subdirs have been done first
                    if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            }
            catch(Exception e) {
                Log.e(TAG, String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }
        return deletedFiles;
    }
    
    /*
     * Delete the files older than numDays days from the application cache
     * 0 means all files.
     */
    public static void clearCache(final Context context, final int numDays) {
        Log.i(TAG, String.format("Starting cache prune, deleting files older than %d days", numDays));
        // Prunes only getCacheDir(), not the getDir directories that WebViewSetting uses for the
        // WebView database and app cache.
        int numDeletedFiles = clearCacheFolder(context.getCacheDir(), numDays);
        Log.i(TAG, String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
    }
    
    /* 
     * 捕捉返回键
     * @see android.support.v4.app.FragmentActivity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
            SwitchLogger.d(TAG, "click back button");
            // The key is consumed and passed to the page only when native handling is off;
            // otherwise default back handling runs.
            if (!_isTakeOverBack) {
                _webView.loadUrl("javascript:App.TriggerBack()");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //隐藏软键盘
        GmqUtil.hideSoftInput(this, _title);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != _webView) {
            // Stops and destroys the WebView; hideLoading then cancels the overlay's endlessly
            // repeating animator.
            _webView.stopLoading();
            _webView.destroy();
        }
        hideLoading();
    }
    
    /**
     * 左上角设置
     * @param leftBtn
     */
    protected abstract void setupLeftImageButton(ImageButton leftBtn);
    
    /**
     * 右上角设置
     * @param rightBtn
     */
    protected abstract void setupRightImageButton(ImageButton rightBtn);
    
    /**
     * 标题设置
     * @param titleLayout
     */
    protected abstract void setupTitleLayout(RelativeLayout titleLayout);
    
    /**
     * loadingView设置
     * @param loadingView
     */
    protected abstract void setupLoadingView(H5LoadingView loadingView);

    /**
     * Created during field initialization, so it runs on the thread that builds the activity.
     * AllJavaScriptInterface receives it. Codes: 0 sets _isLoginCallback, 1 and 2 switch
     * _isTakeOverBack, 3 forces a reload, 4 hides the refresh button; others are ignored.
     */
    @SuppressLint("HandlerLeak")
    protected Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
            case 0:
                _isLoginCallback = true;
                break;
            case 1 : 
                _isTakeOverBack = true;
                break;
            case 2 :
                _isTakeOverBack = false;
                break;
            case 3:
                // numDays 0 clears the whole cache folder; LOAD_NO_CACHE then makes this reload
                // and later loads fetch from the network.
                clearCache(H5Activity.this, 0);
                if (null != _webView) {
                    _setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
                    showLoading();
                    _webView.reload();
                }
                break;
            case 4:
                // 隐藏右上角
                if (null != _refreshBtn) {
                    _refreshBtn.setVisibility(View.GONE);
                }
                break;
            default:
                break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
         // 左上角按钮
        case R.id.back_btn: 
            // Offline, with the page hidden after an error, the button closes the activity
            // whatever _isTakeOverBack says.
            if (!NetUtil.isConnected(H5Activity.this)) {
                if (_webView.getVisibility() == View.GONE) {
                    finish();
                    return;
                }
            }
            if (_isTakeOverBack) {
                finish();
            }
            else {
                /*
                 * 回到Js处理，如果拦截了，js需要告诉客户端我要触发了，如果没有需要自己写代码回退、或者关闭
                 */
                _webView.loadUrl("javascript:App.TriggerBack()");  
            }
            break;
        case R.id.refresh_btn :
            // Same forced reload as tapping the error overlay.
            _handler.sendEmptyMessage(3);
            break;
        default:
            break;
        }
        
    }
}
