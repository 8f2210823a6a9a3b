/*
 * Starts push at app launch. MiPush is always initialised; the XG push SDK is added, with the
 * given device id, only on non-MIUI devices.
 */
package com.elrara.libs.push;

import android.content.Context;

import com.elrara.libs.sdk.MiPushSdk;
import com.elrara.libs.sdk.XgPushSdk;
import com.elrara.libs.util.DevicePlatformInfo;

public class PushClient {

	public static void start(Context context, String deviceId){
		MiPushSdk.init(context);
		if(!DevicePlatformInfo.getInstance().isMIUI(context)){
			XgPushSdk.init(context, deviceId);
		}
		
	}
}
