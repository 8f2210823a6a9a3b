/*
 * Routes a link string. cc-scheme links are dispatched on their authority to open the in-app
 * browser, run an upgrade check or start a download; everything else goes to an external browser
 * through ACTION_VIEW. execute keeps the caller in the static mActivity only for the length of the
 * call, and the cc handlers read it from there, so they work only inside execute. The in-app
 * browser class must be registered with setBrowser before webview links are used.
 */
package com.elrara.libs.h5;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.elrara.libs.download.FileLoader;
import com.elrara.libs.upgrade.UpgradeManager;
import com.elrara.libs.upgrade.UpgradeModel;
import com.elrara.libs.upgrade.UpgradeParam;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

/**
 * 用来处理cc连接，和在浏览器里面打开其他连接
 * cc连接
 * 1. 网页浏览器 cc://webview?title=标题&url=网页地址 
 * 2. 自动升级 cc://upgrade
 * 3. 下载文件 cc://download?url=下载地址&title=app名称&desc=app描述
 */
public class LinkFactory {

    /**
     * Set and cleared by execute, so it is null outside a call.
     */
    private static Activity               mActivity;
    private static Class<?>             browser;
    private final static String         TAG = LinkFactory.class.getSimpleName();
    
    /**
     * Returns false for null or empty links or when routing throws. Otherwise it returns true,
     * including for unknown cc authorities, which do nothing.
     */
    public static boolean execute(Activity activity, String link) {
        SwitchLogger.d(TAG, "LinkFactory.execute() link = " + link);
        if (link != null && !"".equals(link)) {
            try {
                link = link.trim();
                mActivity = activity;
                Uri uri = Uri.parse(link);
                String scheme = uri.getScheme();
                if ("cc".equals(scheme)) {
                    cc(uri);
                } else {
                    // http catches a missing browser itself and shows a tip, so this path still
                    // returns true.
                    http(mActivity, link);
                }
                mActivity = null;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                mActivity = null;
            }
        }
        return false;
    }
    
    public static void http(Activity activity, String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.parse(link));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Tip.show(activity, "打开失败，未找到浏览器");
        }
    }
        
    private static void cc(Uri uri) {
        String authority = uri.getAuthority();
        if ("webview".equals(authority)) {
            webview(uri);
        } 
        else if ("upgrade".equals(authority)) {
            upgrade();
        }
        else if ("download".equals(authority)) {
            downLoad(uri);
        }
    }
    
    public static void setBrowser(Class<?> browser) {
        LinkFactory.browser= browser;
    }

    public static Class<?> getBrowser() {
        return browser;
    }
    
    /**
     * Sets the "url" and "title" extras that H5Activity.initData requires. A missing query
     * parameter is put as null, so the extra exists, and an H5Activity subclass then closes on the
     * null url.
     */
    private static void webview(Uri uri) {
        String title = uri.getQueryParameter("title") ;
        // getQueryParameter has decoded it already.
        String url = uri.getQueryParameter("url") ;
        Intent intent = new Intent(mActivity, browser);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        mActivity.startActivity(intent);
    }
    
    private static void upgrade() {
        // The callback may run after execute has cleared mActivity, so it uses this local copy and
        // checks that the activity is still alive.
        final Activity activity = mActivity;
        UpgradeModel.getUpgradeInfo(mActivity, new UpgradeModel.Callback() {
            
            @Override
            public void onSuccess(UpgradeParam upgradeParam) {
                if (activity == null || activity.isFinishing()) 
                    return;

                UpgradeManager manager = new UpgradeManager(activity, upgradeParam);
                manager.check();
            }
            
            @Override
            public void onError() {
            }
            
        });
    }
    
    // url=xxx&title=xxx&desc=xxx, decoded already by getQuery
    private static void  downLoad(Uri uri) {
        // Parsed by hand. Nothing happens unless the query contains "url=", "&title=" and
        // "&desc="; the url is read by dropping the first four characters, which assumes the query
        // begins with "url=". Title and desc may come in either order. Example:
        // "url=a&title=b&desc=c" splits on "&title=" into "url=a" and "b&desc=c", giving url "a",
        // then title "b" and desc "c". The keys serve as split regexes and contain no special
        // characters.
        String query = uri.getQuery();
        String keyUrl = "url=";
        String keyTitle = "&title=";
        String keyDesc = "&desc=";
        
        if (query.indexOf(keyUrl) >= 0 && query.indexOf(keyTitle) >= 0 && query.indexOf(keyDesc) >= 0) {
            String url;
            String title;
            String desc;
            
            // Whichever of title and desc comes first ends the url part; the other key then splits
            // the remainder.
            if (query.indexOf(keyTitle) < query.indexOf(keyDesc)) {
                String[] strs = query.split(keyTitle);
                url = strs[0].substring(keyUrl.length());
                strs = strs[1].split(keyDesc);
                title = strs[0];
                desc = strs[1];
            }
            else {
                String[] strs = query.split(keyDesc);
                url = strs[0].substring(keyUrl.length());
                strs = strs[1].split(keyTitle);
                desc = strs[0];
                title = strs[1];
            }
            
            FileLoader.load(mActivity, url, title, desc);
        }
    }
}
