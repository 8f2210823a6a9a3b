/*
 * Registers the app with MiPushClient using the fixed app id and key below, after logging the call
 * through SwitchLogger.
 */
package com.elrara.libs.sdk;

import android.content.Context;

import com.obrabex.libs.common.util.SwitchLogger;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPushSdk {

	private static final String APP_ID = "YOUR_MI_APP_ID";
	private static final String APP_KEY = "YOUR_MI_APP_KEY";

	/**
	 * Registers with MiPush. The result arrives later in MiPushReceiver.onReceiveRegisterResult,
	 * which then resets the alias and topics.
	 */
	public static void init(Context context) {
		SwitchLogger.d("MiPushSdk", "MiPushSdk.init()");

		MiPushClient.registerPush(context, APP_ID, APP_KEY);
	}
}
