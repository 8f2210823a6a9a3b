/*
 * Supplies the JavaScript bridge for the pay web page: PayJsInterfaceCreater builds a
 * PayJavaScriptInterface bound to the given fragment and web view, and the constructor is
 * package-private, so code outside this package goes through the creator.
 */
package com.obrabex.libs.carins.module.carInsurance;

import android.app.Fragment;
import android.webkit.WebView;

import com.obrabex.libs.carins.service.web.BaseJsInterface;
import com.obrabex.libs.carins.service.web.WebShowStragegy;

public class PayJavaScriptInterface extends BaseJsInterface {

    PayJavaScriptInterface(Fragment fragment, WebView webView) {
        super(fragment, webView);
    }

    public static class PayJsInterfaceCreater implements WebShowStragegy.JsInterfaceCreater {
	
	     private static final long serialVersionUID = 1L;

	     @Override
	     public BaseJsInterface create(Fragment fragment, WebView webView) {
		 
	         return new PayJavaScriptInterface(fragment, webView);
	     }

    }
}
