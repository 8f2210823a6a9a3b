/*
 * Gives a device id that is worked out once and then read back from private preferences.
 */
package com.obrabex.libs.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class IdUtil {

	private static final String PREFS_NAME = "common_id_util";
	private static final String KEY_DEVICE_ID = "device_unique_id";

	/**
	 * An id for this device that stays the same from run to run. It is taken once, from
	 * ANDROID_ID or else a random UUID, and kept in the app's preferences.
	 */
	public static String getDeviceUniqueId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_DEVICE_ID, null);
		// Once an id is stored, later calls return it without looking at ANDROID_ID again.
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			// The fallback is a random UUID with the dashes taken out, 32 hex characters.
			id = UUID.randomUUID().toString().replace("-", "");
		}
		// commit writes synchronously, so the id is on disk before it is returned.
		prefs.edit().putString(KEY_DEVICE_ID, id).commit();
		return id;
	}
}
