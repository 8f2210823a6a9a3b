/*
 * Starts a web page screen for a result, built by WebLauncher.intent, and declares the factory
 * type for a page's JS bridge.
 */
package com.obrabex.libs.carins.service.web;

import android.app.Activity;
import android.app.Fragment;
import android.webkit.WebView;


import java.io.Serializable;

/**
 * How the module shows a web page: in the host's H5 screen (LinkFactory's browser), which loads
 * the url under the title and bridges it with its own AllJavaScriptInterface.
 */
public class WebShowStragegy {

    /** Makes a page's JS bridge; Serializable so it can travel with the page's extras. */
    public interface JsInterfaceCreater extends Serializable {
        /**
         * Because the interface is Serializable, an implementation and everything it captures must
         * be serializable; an anonymous class holding a non-serializable outer object fails when
         * written.
         */
        BaseJsInterface create(Fragment fragment, WebView webView);
    }

    public static void showForResult(Activity activity, String url, String title, int requestCode) {
        // The result reaches the activity's onActivityResult under requestCode.
        activity.startActivityForResult(WebLauncher.intent(activity, url, title), requestCode);
    }
}
