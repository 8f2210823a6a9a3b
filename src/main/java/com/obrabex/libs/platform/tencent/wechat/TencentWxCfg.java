/*
 * Holds only a WeChat appId, fixed at construction and returned unchanged by getAppId.
 */
package com.obrabex.libs.platform.tencent.wechat;

import com.obrabex.libs.platform.IPlatformCfg;

/**
 * 微信开放平台配置：注册到微信的 appId。
 */
public class TencentWxCfg implements IPlatformCfg {
	private String _appId;

	public TencentWxCfg(String appId) {
		_appId = appId;
	}

	public String getAppId() {
		return _appId;
	}
}
