/*
 * Static wrappers around Universal Image Loader. execute rewrites the url through QiniuUtil, picks
 * named options from DisplayImageCfg and displays the image into the view. executeWithPrefix hands
 * the raw url to the loader with only a listener. Exceptions thrown by the loader are logged and
 * never reach the caller.
 */
package com.elrara.libs.bitmaploader;

import android.text.TextUtils;
import android.widget.ImageView;

import com.elrara.libs.util.QiniuUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrabex.libs.common.util.SwitchLogger;

public class BitmapLoader {

	public static void execute(String url, ImageView imageView, String displayCfg, BitmapLoadingListener listener) {
	    // Passes a null progress listener.
	    execute(url, imageView, displayCfg, listener, null);
	}
	
	public static void execute(String url, ImageView imageView, String displayCfg, BitmapLoadingListener listener,
	        BitmapLoadingProgressListener processListener) {
		// A null or empty url does nothing, so the view keeps its previous image and the listener
		// is not called.
		if (!TextUtils.isEmpty(url)) {
		    String compatibleUrl = getCompatibleUrl(url);
			DisplayImageOptions options = DisplayImageCfg.getInstance().getDisplayImageOptions(displayCfg);
			try {
				ImageLoader.getInstance().displayImage(compatibleUrl, imageView, options, listener, processListener);
			} catch (Exception e) {
				SwitchLogger.e(e);
			}
		}
	}
	/**
	 * 不拼接全路径的方法
	 */
	public static void executeWithPrefix(String url,BitmapLoadingListener listener){
		try{
			// The url is used as given, without the rewrite, and no view is bound.
			ImageLoader.getInstance().loadImage(url, listener);
		}catch (Exception e){
			SwitchLogger.e(e);
		}
	}

	private static String getCompatibleUrl(String url) {
        return QiniuUtil.toWebpUrlIfSupport(url);
	}
}
