/*
 * ShareController calls this for default share content when a tapped platform has no content
 * stored and no GENERIC content exists.
 */
package com.elrara.libs.share.logic;

import android.app.Activity;

public class ShareControllerLogic {

	public static void getDefaultShareContent(Activity activity, boolean isShareToWeixin, int shareType, GetInfoCallback callBack) {

	}

	public interface GetInfoCallback {
	}

}
