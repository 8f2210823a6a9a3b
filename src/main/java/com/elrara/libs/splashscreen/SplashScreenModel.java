/*
 * Sends the splash request with the chosen size bucket and turns the JSON reply into a
 * SplashScreenEntity. SplashScreenLogic calls both methods, the parser through its callback's
 * doParse.
 */
package com.elrara.libs.splashscreen;

import android.content.Context;

import com.elrara.libs.config.ServerConfig;
import com.elrara.libs.http.NHttpRequestHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏页model
 */
public class SplashScreenModel {

    private static final String URL_SPLASH_SCREEN = ServerConfig.HOST + "/mobi/v1/config/splash.json";

    public static void getSplashScreen(Context context, String size, NHttpRequestHelper.Callback<SplashScreenEntity> callback) {
        NHttpRequestHelper<SplashScreenEntity> httpRequestHelper = new NHttpRequestHelper<SplashScreenEntity>(context, callback);
        Map<String, String> params = new HashMap<String, String>();
        // This is the only query parameter; SplashScreenLogic passes "low", "high" or "middle".
        params.put("size", size);
        httpRequestHelper.startGetting(URL_SPLASH_SCREEN, params);
    }

    public static SplashScreenEntity parseSplashScreen(JSONObject json) throws JSONException {
        SplashScreenEntity entity;
        // Without "data", an empty entity with expiration 0 is returned, which the logic treats as
        // expired but still caches.
        if (json.has("data")) {
            JSONObject data = json.getJSONObject("data");
            String desc = data.optString("btnDesc");
            String link = data.optString("btnLink");
            String img = data.optString("img");
            // Absent keys yield "" or 0 instead of throwing; endTimestamp is read as seconds by
            // the expiry check.
            long expirationTime = data.optLong("endTimestamp");
            entity = new SplashScreenEntity(desc, link, img, expirationTime);
        } else {
            entity = new SplashScreenEntity("", "", "", 0);
        }
        return entity;
    }

}
