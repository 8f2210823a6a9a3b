/*
 * Each call returns a new QQ configuration holding the app ID and a comma-separated list of
 * permission scopes.
 */
package com.elrara.libs.share.cfg;

import com.obrabex.libs.platform.tencent.TencentCfg;

public class PlatformCfg {

	public static TencentCfg getTencentCfg() {
		return new TencentCfg("YOUR_QQ_APP_ID", "get_app_friends,get_simple_userinfo,get_clip,add_pic_t,upload_pic,add_topic");
	}

}
