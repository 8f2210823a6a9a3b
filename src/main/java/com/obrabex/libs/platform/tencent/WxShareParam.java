/*
 * Value object fixed in its constructor and read by PlatformTencent.shareToWx. appId registers the
 * WeChat API, and title, desc and webpageUrl fill the page message. The thumb bitmap is turned
 * into thumbnail bytes, and toTimeline picks the scene.
 */
package com.obrabex.libs.platform.tencent;

import android.graphics.Bitmap;

/**
 * 分享网页到微信的参数。toTimeline 为 true 时发到朋友圈，否则发给微信好友。
 */
public class WxShareParam {
	private String _appId;
	private String _title;
	private String _desc;
	private String _webpageUrl;
	private Bitmap _thumb;
	private boolean _toTimeline;

	public WxShareParam(String appId, String title, String desc, String webpageUrl, Bitmap thumb, boolean toTimeline) {
		_appId = appId;
		_title = title;
		_desc = desc;
		_webpageUrl = webpageUrl;
		_thumb = thumb;
		_toTimeline = toTimeline;
	}

	public String getAppId() {
		return _appId;
	}

	public String getTitle() {
		return _title;
	}

	public String getDesc() {
		return _desc;
	}

	public String getWebpageUrl() {
		return _webpageUrl;
	}

	public Bitmap getThumb() {
		return _thumb;
	}

	public boolean isToTimeline() {
		return _toTimeline;
	}
}
