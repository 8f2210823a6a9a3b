/*
 * Mutable holder with plain getters and setters, where each subclass fixes its target platform.
 * Nothing here checks or copies a value, so whatever a logic class writes is what the next reader
 * sees.
 */
package com.elrara.libs.share.content;

import android.graphics.Bitmap;

import com.elrara.libs.share.platform.SharePlatform;

/**
 * 分享内容基类：标题、正文、图片（Bitmap 或 URL）和点击跳转的链接。
 * ShareController keeps one content per getTargetPlatform(); the logic classes read and rewrite
 * the fields in place (trimmed title and content, resized image).
 */
public abstract class BaseShareContent {
	private String _title;
	private String _content;
	/**
	 * The Bitmap and the URL may both be set at once; neither setter clears the other.
	 */
	private Bitmap _img;
	private String _imgUrl;
	private String _targetUrl;

	/**
	 * 这份内容面向的平台；GENERIC 表示所有没有专属内容的平台共用。
	 */
	public abstract SharePlatform getTargetPlatform();

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getContent() {
		return _content;
	}

	public void setContent(String content) {
		_content = content;
	}

	public Bitmap getImg() {
		return _img;
	}

	public void setImg(Bitmap img) {
		_img = img;
	}

	public String getImgUrl() {
		return _imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		_imgUrl = imgUrl;
	}

	public String getTargetUrl() {
		return _targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		_targetUrl = targetUrl;
	}
}
