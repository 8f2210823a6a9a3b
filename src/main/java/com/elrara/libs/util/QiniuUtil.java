/*
 * Appends a webp conversion query to image URLs from API 18 upward, leaving GIF or webp URLs
 * unchanged.
 */
package com.elrara.libs.util;

import android.os.Build;

public class QiniuUtil {

	public static String toWebpUrlIfSupport(String url) {
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 ||
				url.contains(".gif") ||
				url.contains("webp")) {
			return url;
		} else {
			return url + "?imageView2/0/format/webp";
		}
	}

}
