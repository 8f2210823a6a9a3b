/*
 * Bundles the four share fields into a ShareContent and stores it on the given ShareController,
 * which later reads it when a platform is chosen.
 */
package com.elrara.libs.share.util;

import com.elrara.libs.share.ShareController;
import com.elrara.libs.share.content.ShareContent;

public class ShareUtil {
	public static void prepareToShare(ShareController shareController, String title
			, String content, String imgUrl, String targetUrl){
		ShareContent shareContent = getShareContent(title, content, imgUrl, targetUrl);
		shareController.setShareContent(shareContent);
	}
	
	/**
	 * Copies the arguments one to one with no checks, so null or empty values are stored exactly
	 * as given.
	 */
	private static ShareContent getShareContent(String title, String content, String imgUrl,
			String targetUrl) {
		ShareContent shareContent = new ShareContent();
		shareContent.setTitle(title);
		shareContent.setContent(content);
		shareContent.setImgUrl(imgUrl);
		shareContent.setTargetUrl(targetUrl);
		return shareContent;
	}
}
