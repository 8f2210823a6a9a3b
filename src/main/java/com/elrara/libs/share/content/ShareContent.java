/*
 * Its only behaviour is answering GENERIC as the platform; every field comes from
 * BaseShareContent.
 */
package com.elrara.libs.share.content;

import com.elrara.libs.share.platform.SharePlatform;

/**
 * 通用分享内容：目标平台为 GENERIC，所以分享面板上的每个平台（朋友圈、微信好友、QQ）
 * 在没有专属内容时都使用它。
 */
public class ShareContent extends BaseShareContent {

	@Override
	public SharePlatform getTargetPlatform() {
		return SharePlatform.GENERIC;
	}
}
