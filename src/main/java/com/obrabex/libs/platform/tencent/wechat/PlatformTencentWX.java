/*
 * Registers an app with the WeChat SDK; the constructor stores the context and config, then
 * registers at once, keeping the created API handle in _api.
 */
package com.obrabex.libs.platform.tencent.wechat;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.obrabex.libs.platform.IPlatformBase;

public class PlatformTencentWX implements IPlatformBase{

	private final String LOG_TAG = "PlatformTencentWX";
	
	@SuppressWarnings("unused")
	private Context _context = null;
	@SuppressWarnings("unused")
	private TencentWxCfg _wxCfg = null;
	private IWXAPI _api = null;
	
	public PlatformTencentWX(Context context, TencentWxCfg wxCfg){
		_context = context;
		_wxCfg = wxCfg;
		registerApp();
	}
	
	private void registerApp(){
		// Without a config nothing is registered and _api stays null.
		if(_wxCfg == null){
			return;
		}
		
		String appId = _wxCfg.getAppId();
		// A missing app id becomes an empty string before it is passed to the SDK.
		if(appId == null){
			appId = "";
		}
		
		_api = WXAPIFactory.createWXAPI(_context, appId, true);
		// 将应该的appId注册到微信
		if (null != _api){
			_api.registerApp(appId);
		}
	}
}
