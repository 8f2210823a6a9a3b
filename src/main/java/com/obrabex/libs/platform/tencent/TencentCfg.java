/*
 * Holds the QQ appId that PlatformTencent's constructor reads. The scope is stored, but there is
 * no getter to read it back.
 */
package com.obrabex.libs.platform.tencent;

import com.obrabex.libs.platform.IPlatformCfg;

/**
 * QQ 开放平台配置：appId 和授权 scope（逗号分隔）。
 */
public class TencentCfg implements IPlatformCfg {
	private String _appId;
	// 授权登录时才用到，分享不需要
	@SuppressWarnings("unused")
	private String _scope;

	public TencentCfg(String appId, String scope) {
		_appId = appId;
		_scope = scope;
	}

	public String getAppId() {
		return _appId;
	}
}
