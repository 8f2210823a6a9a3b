/*
 * Fits content for a WeChat share. It shortens the title and text and makes sure a bitmap is
 * attached, taken from the content itself, from its image URL or from a bundled drawable. It then
 * hands the content to the Tencent WeChat share call with the last flag set to true. The content
 * object is changed in place, so the caller sees the shortened text and the new image.
 */
package com.elrara.libs.share.logic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.elrara.libs.R;
import com.elrara.libs.bitmaploader.BitmapLoader;
import com.elrara.libs.bitmaploader.BitmapLoadingListener;
import com.elrara.libs.share.ShareController;
import com.elrara.libs.share.content.BaseShareContent;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.platform.tencent.PlatformTencent;
import com.obrabex.libs.platform.tencent.WxShareParam;

public class CircleShareLogic {

	public void shareToCircle(final Activity activity, final BaseShareContent shareContent, final ShareController.SnsShareListener shareListener) {
		// A 60-character title becomes its first 50 characters plus "...", 53 in all; a title of
		// exactly 50 is left alone.
		if (null != shareContent.getTitle() && shareContent.getTitle().length() > 50) {
			shareContent.setTitle(shareContent.getTitle().substring(0, 50) + "...");
		}
		// Text over 150 characters is cut to 150 with no trailing marker, unlike the title.
		if (null != shareContent.getContent() && shareContent.getContent().length() > 150) {
			shareContent.setContent(shareContent.getContent().substring(0, 150));
		}

		if (null != shareContent.getImg()) {
			// An image already attached is passed through BitmapUtil's resolution compression with
			// 120 by 120, then shared at once.
			shareContent.setImg(BitmapUtil.compressBitmapByResolution(shareContent.getImg(), 120, 120));
			startToShare(activity, shareContent);
		} else if (null != shareContent.getImgUrl()) {
			// Loading is asynchronous, so the share starts later in the callback; if the load
			// succeeds but yields no bitmap, the share still goes ahead with whatever image the
			// content held.
			BitmapLoader.executeWithPrefix(shareContent.getImgUrl(), new BitmapLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (null != loadedImage) {
						shareContent.setImg(BitmapUtil.compressBitmapByResolution(loadedImage, 120, 120));
					}
					startToShare(activity, shareContent);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// On a failed load only a tip is shown and no share is started.
					Tip.show(activity, "分享失败，请重试！");
				}
			});
		} else {
			// With neither a bitmap nor a URL, the bundled default image is decoded and used.
			shareContent.setImg(BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_default_img));
			startToShare(activity, shareContent);
		}

	}

	public void startToShare(Activity activity, BaseShareContent shareContent) {
		// Identical to WeixinShareLogic's call except that the last argument here is true.
		WxShareParam tWxShareParam = new WxShareParam("YOUR_WX_APP_ID",
				shareContent.getTitle(), shareContent.getContent(),
				shareContent.getTargetUrl(), shareContent.getImg(), true);
		PlatformTencent.shareToWx(activity, tWxShareParam);
	}

}
