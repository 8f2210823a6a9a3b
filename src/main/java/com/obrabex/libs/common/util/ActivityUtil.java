/*
 * Reads this app's versionName from the package manager, turning both an unknown package and a
 * null versionName into an empty string.
 */
package com.obrabex.libs.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ActivityUtil {

	private static final String LOG_TAG = ActivityUtil.class.getSimpleName();

	/**
	 * The versionName of this app's manifest, e.g. "1.0.0". An empty string if the package
	 * cannot be read.
	 */
	public static String getCurrentVersionName(Context context) {
		try {
			// Flags 0 asks for no extra package data; only versionName is read.
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return null == name ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			SwitchLogger.e(LOG_TAG, "version name not found: " + e.toString());
			return "";
		}
	}
}
