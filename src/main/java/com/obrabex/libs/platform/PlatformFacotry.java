package com.obrabex.libs.platform;

import android.content.Context;

import com.obrabex.libs.platform.tencent.PlatformTencent;
import com.obrabex.libs.platform.tencent.TencentCfg;
import com.obrabex.libs.platform.tencent.wechat.PlatformTencentWX;
import com.obrabex.libs.platform.tencent.wechat.TencentWxCfg;

public class PlatformFacotry {
	
	/**
	 * Type 1 needs a TencentCfg, type 2 a TencentWxCfg; a mismatched cfg throws
	 * ClassCastException, and other types return null.
	 */
	public static IPlatformBase createPlatform(Context context, int type, IPlatformCfg cfg){
		IPlatformBase l;
		switch(type){
		case 1:
			l = new PlatformTencent(context, (TencentCfg)cfg);
			break;
		case 2:
			l = new PlatformTencentWX(context, (TencentWxCfg)cfg);
			break;
		default:
			l = null;
		}
		return l;
	}
}
