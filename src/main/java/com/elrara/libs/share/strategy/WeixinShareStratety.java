/*
 * Share strategy for Weixin friends; each call builds a new WeixinShareLogic and passes the
 * activity, content and listener straight through to it.
 */
package com.elrara.libs.share.strategy;

import android.app.Activity;

import com.elrara.libs.share.ShareController;
import com.elrara.libs.share.content.BaseShareContent;
import com.elrara.libs.share.logic.WeixinShareLogic;

/**
 * 微信好友分享策略
 * 
 */
public class WeixinShareStratety implements IShareStrategy {

	@Override
	public void share(Activity activity, BaseShareContent shareContent,
			ShareController.SnsShareListener shareListener) {
		WeixinShareLogic weixinShareLogic  = new WeixinShareLogic();
		weixinShareLogic.shareToWeixin(activity, shareContent, shareListener);
	}

}
