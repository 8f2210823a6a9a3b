/*
 * Posts to a URL after GmqUtil adds standard parameters to the map and supplies a user agent, then
 * logs and returns the NetUtil response string.
 */
package com.elrara.libs.util;

import android.content.Context;

import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.Map;

public class GmqHttpUtil {
	public static String post(Context context, String url,
			Map<String, String> map) {
		map = GmqUtil.appendStandardParam(context, map);
		String userAgent = GmqUtil.getUserAgent(context);
		String result = NetUtil.httpPost(url, map, userAgent, 1);
		SwitchLogger.d("GmqHttpUtil", "post resutl=" + result);
		return result;
	}
}
