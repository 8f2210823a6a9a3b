/*
 * Builds the two variants of the activity report, both sent to the same endpoint through
 * startGetting. They differ only in the isOpenApp and isFirst values.
 */
package com.elrara.libs.statistic;

import android.content.Context;

import com.elrara.libs.config.ServerConfig;
import com.elrara.libs.http.HttpRequestHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据统计
 */
public class StatisticModel {

    private static final String URL_DEVICE_ID = ServerConfig.HOST + "/mobi/v1/report/active.json";

    /**
     * Opened variant: isOpenApp is "1" and isFirst is whatever the caller passes.
     */
    public static void postDeviceId(Context context, String isFirstEnterApp, HttpRequestHelper.Callback callback) {
        HttpRequestHelper requestHelper = new HttpRequestHelper(context, callback);
        Map<String, String> params = new HashMap<String, String>();

        params.put("isFirst", isFirstEnterApp);
        params.put("isOpenApp", "1");
        requestHelper.startGetting(URL_DEVICE_ID, params);
    }

    /**
     * Not-opened variant: both flags are fixed at "0".
     */
    public static void postDeviceId(Context context, HttpRequestHelper.Callback callback) {
        HttpRequestHelper requestHelper = new HttpRequestHelper(context, callback);
        Map<String, String> params = new HashMap<String, String>();
        params.put("isOpenApp", "0");
        params.put("isFirst", "0");
        requestHelper.startGetting(URL_DEVICE_ID, params);
    }

}
