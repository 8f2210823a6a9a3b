/*
 * Reads screen size in pixels from the DisplayMetrics of the given context's resources, so the
 * values follow that context's current configuration.
 */
package com.obrabex.libs.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceInfo {

	/**
	 * Screen width in pixels, in the current orientation.
	 */
	public static int getScreenWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	/**
	 * Screen height in pixels, in the current orientation; the status bar is included.
	 */
	public static int getScreenHeight(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
