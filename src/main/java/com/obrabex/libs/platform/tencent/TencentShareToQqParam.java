/*
 * Holds the QQ share values. The constructor fixes link, title and image URL, and setSummary may
 * add a summary later. shareToQq reads all four getters and passes a null summary when none was
 * set.
 */
package com.obrabex.libs.platform.tencent;

/**
 * 分享到QQ好友的参数：点击跳转的链接、标题、图片URL，以及可选的摘要。
 */
public class TencentShareToQqParam {
	private String _targetUrl;
	private String _title;
	private String _imageUrl;
	private String _summary;

	public TencentShareToQqParam(String targetUrl, String title, String imageUrl) {
		_targetUrl = targetUrl;
		_title = title;
		_imageUrl = imageUrl;
	}

	public void setSummary(String summary) {
		_summary = summary;
	}

	public String getTargetUrl() {
		return _targetUrl;
	}

	public String getTitle() {
		return _title;
	}

	public String getImageUrl() {
		return _imageUrl;
	}

	public String getSummary() {
		return _summary;
	}
}
