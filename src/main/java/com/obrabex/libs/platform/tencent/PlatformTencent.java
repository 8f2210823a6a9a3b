/*
 * Wraps two Tencent sharing SDKs. A PlatformTencent instance holds a Tencent client, built once in
 * the constructor from the TencentCfg appId. shareToQq packs a TencentShareToQqParam into a Bundle
 * and forwards the SDK's IUiListener results to an IPlatformListener. shareToWx is static and
 * needs no instance: each call creates and registers an IWXAPI from the WxShareParam's own appId.
 * It wraps the page URL, title, description and thumbnail bytes in a WXMediaMessage and sends one
 * request whose scene comes from isToTimeline.
 */
package com.obrabex.libs.platform.tencent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.platform.IPlatformBase;
import com.obrabex.libs.platform.IPlatformListener;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * 腾讯平台：QQ 分享走 QQ 互联 SDK（Tencent），微信分享走微信 SDK（IWXAPI）。
 */
public class PlatformTencent implements IPlatformBase {

	@SuppressWarnings("unused")
	private Context _context = null;
	@SuppressWarnings("unused")
	private TencentCfg _tencentCfg = null;
	/**
	 * Set once in the constructor and the only field that shareToQq reads, so every QQ share from
	 * one instance uses the same client and appId.
	 */
	private Tencent _tencent = null;

	public PlatformTencent(Context context, TencentCfg tencentCfg) {
		_context = context;
		_tencentCfg = tencentCfg;
		_tencent = Tencent.createInstance(tencentCfg.getAppId(), context);
	}

	/**
	 * 分享图文链接给QQ好友：标题、摘要、点击跳转的链接和网络图片URL。
	 * 结果由 SDK 回调，映射到 listener 的 onComplete / onError / onCancel。
	 */
	public void shareToQq(Activity activity, TencentShareToQqParam param, final IPlatformListener listener) {
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, param.getTitle());
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, param.getSummary());
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, param.getTargetUrl());
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, param.getImageUrl());

		// The anonymous listener only forwards each result. listener is called without a null
		// check, so it must not be null. UiError's details are dropped, because
		// IPlatformListener.onError takes no argument.
		_tencent.shareToQQ(activity, params, new IUiListener() {

			@Override
			public void onComplete(Object response) {
				// SDK 返回的不是 JSON 时按 null 交给调用方
				JSONObject data = null;
				// Any non-JSON response, including null, fails instanceof and leaves data null.
				if (response instanceof JSONObject) {
					data = (JSONObject) response;
				}
				listener.onComplete(data);
			}

			@Override
			public void onError(UiError error) {
				listener.onError();
			}

			@Override
			public void onCancel() {
				listener.onCancel();
			}
		});
	}

	/**
	 * 分享网页到微信：toTimeline 为 true 发朋友圈，否则发给好友。
	 * 缩略图为 null 时不带缩略图。微信的结果不回到这里。
	 */
	public static void shareToWx(Activity activity, WxShareParam param) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, param.getAppId(), true);
		// Registration runs on every call, before sendReq, with the same appId given to
		// createWXAPI.
		api.registerApp(param.getAppId());

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = param.getWebpageUrl();

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = param.getTitle();
		msg.description = param.getDesc();
		msg.thumbData = BitmapUtil.getBytesFromBitmap(param.getThumb());

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The tag is the word webpage followed by the current millisecond count, for example
		// webpage12345. Requests sent in different milliseconds therefore get different tags.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// true maps to WXSceneTimeline and false to WXSceneSession. No other scene can be chosen
		// here.
		req.scene = param.isToTimeline() ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
