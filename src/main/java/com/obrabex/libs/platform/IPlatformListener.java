/*
 * Callback interface through which a platform operation, such as a QQ share, reports how it ended.
 */
package com.obrabex.libs.platform;

import org.json.JSONObject;

/**
 * 平台操作（如分享到QQ）的结果回调。
 */
public interface IPlatformListener {
	/**
	 * @param data 平台返回的数据，平台没有返回 JSON 时为 null
	 */
	public void onComplete(JSONObject data);

	public void onError();

	public void onCancel();
}
