/*
 * Maps a SharePlatform to a new strategy object on every call, falling back to the Weixin strategy
 * for any other platform.
 */
package com.elrara.libs.share.strategy;

import com.elrara.libs.share.platform.SharePlatform;

/**
 * 根据用户选择的分享媒体，来确定分享的具体类型
 * @see IShareStrategy
 *
 */
public class ShareStrategyFactory {

	public static IShareStrategy getShareStrategy(SharePlatform sharePlatform){
		// A null platform throws NullPointerException here; GENERIC and SINA reach the final else
		// and get WeixinShareStratety.
		if(sharePlatform.equals(SharePlatform.WEIXIN)){
			return new WeixinShareStratety();
		}else if(sharePlatform.equals(SharePlatform.CIRCLE)){
			return new CircleShareStratety();
		}else if(sharePlatform.equals(SharePlatform.QQ)){
			return new QQShareStratety();
		}else{
			return new WeixinShareStratety();
		}
	}
}
