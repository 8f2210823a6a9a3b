/*
 * Sends one GET request to the server's device-info upload endpoint and only logs the outcome. The
 * parameter map is left empty, and doParse returns null, so success carries no parsed result.
 * Nothing is returned to the caller, and an error is logged with its return code and not retried.
 */
package com.elrara.apps.carcalc.push;

import android.content.Context;

import com.elrara.apps.carcalc.config.ServerConfig;
import com.elrara.libs.http.HttpRequestHelper;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: PushDeviceInfoReporter
 * 
 * @Description: 上传推送设备信息
 * 
 */
public class PushDeviceInfoReporter {
	private static final String TAG = PushDeviceInfoReporter.class
			.getSimpleName();
	/**
	 * Endpoint path appended to the configured server host.
	 */
	private static final String URL_PUSH_DEVICE_INFO = ServerConfig.HOST
			+ "/mobi/v1/device/info_upload.json";

	public static void report(Context context) {
		HttpRequestHelper httpRequestHelper = new HttpRequestHelper(context,
				new HttpRequestHelper.Callback() {
					@Override
					public void onSuccess(Object result) {
						SwitchLogger.d(TAG, "report push device info success");
					}

					@Override
					public void onError(int ret) {
						SwitchLogger.e(TAG, "report push device info error ret="
								+ ret);
					}

					@Override
					public Object doParse(JSONObject json) throws JSONException {
						return null;
					}
				});
		Map<String, String> params = new HashMap<String, String>();
		httpRequestHelper.startGetting(URL_PUSH_DEVICE_INFO, params);
	}
}
