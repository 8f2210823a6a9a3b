/*
 * Builds a platform integration from a numeric type code, casting the shared config to the
 * concrete config class that type expects.
 */
package com.obrabex.libs.platform;

import android.content.Context;

import com.obrabex.libs.platform.tencent.PlatformTencent;
import com.obrabex.libs.platform.tencent.TencentCfg;
import com.obrabex.libs.platform.tencent.wechat.PlatformTencentWX;
import com.obrabex.libs.platform.tencent.wechat.TencentWxCfg;

public class PlatformFacotry {
	
	/**
	 * Type 1 gives PlatformTencent and type 2 gives PlatformTencentWX; any other code returns
	 * null, and a non-null cfg of the wrong class throws ClassCastException.
	 */
	public static IPlatformBase createPlatform(Context context, int type, IPlatformCfg cfg){
		IPlatformBase platform;
		switch(type){
		case 1:
			platform = new PlatformTencent(context, (TencentCfg)cfg);
			break;
		case 2:
			platform = new PlatformTencentWX(context, (TencentWxCfg)cfg);
			break;
		default:
			platform = null;
		}
		return platform;
	}
}
