/*
 * Shares content to QQ through the Tencent platform and turns the platform's outcome into
 * SnsShareListener calls for SharePlatform.QQ. Each call stores the given listener in a field that
 * the inner callback reads when the result arrives. A later call on the same instance therefore
 * redirects the result of an earlier share that is still pending.
 */
package com.elrara.libs.share.logic;

import android.app.Activity;

import com.elrara.libs.share.ShareController;
import com.elrara.libs.share.cfg.PlatformCfg;
import com.elrara.libs.share.content.BaseShareContent;
import com.elrara.libs.share.platform.SharePlatform;
import com.obrabex.libs.platform.IPlatformListener;
import com.obrabex.libs.platform.PlatformFacotry;
import com.obrabex.libs.platform.tencent.PlatformTencent;
import com.obrabex.libs.platform.tencent.TencentCfg;
import com.obrabex.libs.platform.tencent.TencentShareToQqParam;

import org.json.JSONObject;

public class QQShareLogic {
	
	private ShareController.SnsShareListener _shareListener;
	
	public void shareToQQ(Activity activity, BaseShareContent shareContent, ShareController.SnsShareListener shareListener) {
		this._shareListener = shareListener;
		TencentCfg tencentCfg = PlatformCfg.getTencentCfg();
		
		// The cast requires the factory to return a PlatformTencent for these arguments; any other
		// type throws ClassCastException here.
		PlatformTencent _platformTencent = (PlatformTencent)PlatformFacotry.createPlatform(activity, 1, tencentCfg);
		// QQ gets the image as a URL, so no bitmap is loaded or shrunk here, unlike the WeChat
		// logic classes.
		TencentShareToQqParam param = new TencentShareToQqParam(shareContent.getTargetUrl(), shareContent.getTitle(), shareContent.getImgUrl());
		param.setSummary(shareContent.getContent());
		_platformTencent.shareToQq(activity, param, new ShareQQListener());
	}
	
	/**
	 * Each outcome is reported under SharePlatform.QQ; the data passed to onComplete is not read.
	 */
	private class ShareQQListener implements IPlatformListener {
		
		@Override
		public void onComplete(JSONObject data) {
			if (null != _shareListener) {
				_shareListener.onShareSucc(SharePlatform.QQ);
			}
		}

		@Override
		public void onError() {
			if (null != _shareListener) {
				_shareListener.onShareFail(SharePlatform.QQ);
			}
		}

		@Override
		public void onCancel() {
			if (null != _shareListener) {
				_shareListener.onShareCancel(SharePlatform.QQ);
			}
		}

	}

}
