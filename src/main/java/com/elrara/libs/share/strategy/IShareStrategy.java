/*
 * Common contract that hides each platform's sharing; ShareStrategyFactory picks the
 * implementation for a SharePlatform, so callers only ever call share.
 */
package com.elrara.libs.share.strategy;

import android.app.Activity;

import com.elrara.libs.share.ShareController;
import com.elrara.libs.share.content.BaseShareContent;

public interface IShareStrategy {
	/**
	 * 根据具体的平台分享策略进行分享，如分享到微信，微信朋友圈，QQ
	 * @param activity
	 * @param shareContent 分享的内容体
	 * @param shareListener
	 */
	public void share(Activity activity, BaseShareContent shareContent, ShareController.SnsShareListener shareListener);
}
