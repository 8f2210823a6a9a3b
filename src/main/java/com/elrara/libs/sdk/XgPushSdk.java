/*
 * Starts the push SDK for the app: turns on its debug mode, registers the device under the given
 * access ID, enables XGPro, then logs the token the SDK currently reports.
 */
package com.elrara.libs.sdk;

import android.content.Context;

import com.tencent.android.tpush.XGPro;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.obrabex.libs.common.util.SwitchLogger;

public class XgPushSdk {

	public static void init(Context app, String accessId) {
		SwitchLogger.d("XgPushSdk", "XgPushSdk.init()");
		
		XGPushConfig.enableDebug(app, true);
		XGPushManager.registerPush(app, accessId);
		XGPro.enableXGPro(app.getApplicationContext(), true);
		SwitchLogger.e("XgPushSdk", "XG Push token = " + XGPushConfig.getToken(app));
	}
}
