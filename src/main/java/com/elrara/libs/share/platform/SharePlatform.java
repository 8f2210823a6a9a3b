/*
 * Lists the platforms that can be shared to, each pairing a display name with an icon resource id
 * that the share board shows. Constants that do not override getPlatformResId report 0, which
 * leaves the board item without an icon.
 */
package com.elrara.libs.share.platform;

import com.elrara.libs.R;

public enum SharePlatform {
	GENERIC("generic"),
	SINA("新浪") {
		@Override
		public int getPlatformResId() {
			return R.drawable.yeclian_icon_fenxiang_weixin_phb;
		}
	},
	WEIXIN("微信好友") {
		@Override
		public int getPlatformResId() {
			return R.drawable.yeclian_icon_fenxiang_weixin_phb;
		}
	},
	CIRCLE("朋友圈") {
		@Override
		public int getPlatformResId() {
			return R.drawable.yeclian_icon_fenxiang_pyq_phb;
		}
	},
	QQ("QQ好友") {
		@Override
		public int getPlatformResId() {
			return R.drawable.yeclian_icon_fenxiang_qq_phb;
		}
	};
	
	private String platformName;
	
	private SharePlatform(String platformName) {
		this.platformName = platformName;
	}
	
	public String getPlatformName(){
		return platformName;
	}
	
	/**
	 * Default for constants without their own body; only GENERIC relies on it.
	 */
	public int getPlatformResId(){
		return 0;
	}
	
	/**
	 * Always returns a new array in the fixed order CIRCLE, WEIXIN, QQ, so callers may change it
	 * freely.
	 */
	public static SharePlatform[] getDefaultSharePlatform(){
		SharePlatform[] platforms = {CIRCLE, WEIXIN, QQ};
		return platforms;
	}
}
