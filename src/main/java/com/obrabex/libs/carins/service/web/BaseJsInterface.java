/*
 * Builds the parent bridge from a fragment: its activity, the WebView, a ShareController for that
 * activity and a new Handler.
 */
package com.obrabex.libs.carins.service.web;

import android.app.Fragment;
import android.os.Handler;
import android.webkit.WebView;

import com.elrara.libs.h5.AllJavaScriptInterface;
import com.elrara.libs.share.ShareController;

/**
 * The JS bridge of the module's web pages: the H5 screen's AllJavaScriptInterface (toast, date
 * picker, share, ...) for a page shown in a fragment.
 */
public class BaseJsInterface extends AllJavaScriptInterface {

    public BaseJsInterface(Fragment fragment, WebView webView) {
        // getActivity() is null before the fragment is attached, and new Handler() binds to the
        // calling thread's looper, so build this on the main thread of an attached fragment.
        super(fragment.getActivity(), webView, new ShareController(fragment.getActivity(), "H5_Activity"), new Handler());
    }
}
