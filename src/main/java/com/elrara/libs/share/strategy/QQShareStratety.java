/*
 * Share strategy for QQ friends; each call builds a new QQShareLogic and passes the activity,
 * content and listener straight through to it.
 */
package com.elrara.libs.share.strategy;

import android.app.Activity;

import com.elrara.libs.share.ShareController;
import com.elrara.libs.share.content.BaseShareContent;
import com.elrara.libs.share.logic.QQShareLogic;

/**
 * QQ好友分享策略
 */
public class QQShareStratety implements IShareStrategy {

	@Override
	public void share(Activity activity, BaseShareContent shareContent,
			ShareController.SnsShareListener shareListener) {
		QQShareLogic qqShareLogic = new QQShareLogic();
		qqShareLogic.shareToQQ(activity, shareContent, shareListener);
	}

}
