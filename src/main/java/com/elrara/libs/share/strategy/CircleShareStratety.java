/*
 * Share strategy for the circle platform; each call builds a new CircleShareLogic and hands it the
 * activity, content and listener unchanged.
 */
package com.elrara.libs.share.strategy;

import android.app.Activity;

import com.elrara.libs.share.ShareController;
import com.elrara.libs.share.content.BaseShareContent;
import com.elrara.libs.share.logic.CircleShareLogic;

/**
 * 微信朋友圈分享策略
 * 
 */
public class CircleShareStratety implements IShareStrategy {

	@Override
	public void share(Activity activity, BaseShareContent shareContent,
			ShareController.SnsShareListener shareListener) {
		CircleShareLogic circleShareLogic = new CircleShareLogic();
		circleShareLogic.shareToCircle(activity, shareContent, shareListener);
	}

}
