/*
 * Decides which splash entity to show for an activity and keeps a one-entry cache of the last
 * server response in the "dt_splash_screen" preferences. showSplashScreen reads that cache first.
 * A cached entry that has an image and has not expired is shown at once, and a request without a
 * listener then refreshes the cache for a later launch. Otherwise the fresh server response is
 * shown, but only if it passes the same two checks. Every successful response overwrites the
 * cache, whether or not it is shown.
 */
package com.elrara.libs.splashscreen;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elrara.libs.http.NHttpRequestHelper;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏页逻辑层
 */
public class SplashScreenLogic {

    /**
     * Kept for the object's whole lifetime and used both for preferences and as the request
     * context.
     */
    private Activity activity = null;

    public interface OnShowListener {
        void onShow(SplashScreenEntity entity);
    }

    public SplashScreenLogic(Activity activity) {
        this.activity = activity;
    }


    /**
     * A null listener makes the method do nothing, not even a background refresh.
     */
    public void showSplashScreen(OnShowListener onShowListener) {
        if (onShowListener != null) {
            SplashScreenEntity entity = getLastSplashScreenData();
            if (entity != null) {
                boolean isExpiration = isExpiration(entity.getExpirationTime());
                // A cache that was never stored reads back with expiration 0 and an empty image,
                // so it lands in this branch and waits for the network.
                if (isExpiration || TextUtils.isEmpty(entity.getImgUrl())) {
                    requestSplashScreenData(onShowListener);
                } else {
                    onShowListener.onShow(entity);
                    // Passing null means the response only updates the cache and is not shown over
                    // the entity already displayed.
                    requestSplashScreenData(null);
                }
            } else {
                requestSplashScreenData(onShowListener);
            }

        }
    }

    /**
     * Writes all four fields and commits synchronously, so an empty entity from a reply without
     * "data" wipes the previous splash.
     */
    public void setLastSplashScreenData(SplashScreenEntity entity) {
        SharedPreferences sp = activity.getSharedPreferences("dt_splash_screen", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("last_splash_screen_btn_desc", entity.getBtnDesc());
        editor.putString("last_splash_screen_btn_link", entity.getBtnLink());
        editor.putString("last_splash_screen_btn_img", entity.getImgUrl());
        editor.putLong("last_splash_screen_expirationtime", entity.getExpirationTime());
        editor.commit();
    }

    /**
     * Always returns a new entity; missing keys give empty strings and expiration 0.
     */
    public SplashScreenEntity getLastSplashScreenData() {
        SharedPreferences sp = activity.getSharedPreferences("dt_splash_screen", 0);
        String desc = sp.getString("last_splash_screen_btn_desc", "");
        String link = sp.getString("last_splash_screen_btn_link", "");
        String img = sp.getString("last_splash_screen_btn_img", "");
        long expiration = sp.getLong("last_splash_screen_expirationtime", 0);
        return new SplashScreenEntity(desc, link, img, expiration);

    }

    private void requestSplashScreenData(final OnShowListener onShowListener) {
        String size = getRequestSize();

        SplashScreenModel.getSplashScreen(activity, size, new NHttpRequestHelper.Callback<SplashScreenEntity>() {
            @Override
            public void onSuccess(SplashScreenEntity response) {
                // Cached before it is checked, so an expired or image-less response still replaces
                // the stored one.
                setLastSplashScreenData(response);
                if (!TextUtils.isEmpty(response.getImgUrl()) && !isExpiration(response.getExpirationTime())) {
                    if (onShowListener != null) {
                        onShowListener.onShow(response);
                    }
                }
            }

            @Override
            public void onError(int ret, JSONObject json) {
                // Failures only log, and the cached entity stays as it was.
                SwitchLogger.e("SplashScreenLogic", "get splash screen error ret = " + ret);
            }

            @Override
            public SplashScreenEntity doParse(JSONObject json) throws JSONException {
                return SplashScreenModel.parseSplashScreen(json);
            }
        });

    }

    /**
     * 是否已经过期了
     *
     * @return true--已经过期  false--没有过期
     */
    private boolean isExpiration(long expirationTime) {
        long currentTime = System.currentTimeMillis();
        // The stored time is in seconds and is scaled to milliseconds: an expiration of 100 is
        // compared against 100000 ms, and 0 always counts as expired.
        return currentTime > expirationTime * 1000;
    }

    /*
     * Picks the image size bucket from the screen's width/height ratio (in percent).
     */
    private String getRequestSize() {
        int screenWidth = DeviceInfo.getScreenWidth(activity);
        int screenHeight = DeviceInfo.getScreenHeight(activity);
        // Integer division truncates: 720x1280 gives 72000/1280 = 56 ("high"), 480x800 gives 60
        // ("low"), and 1080x2340 gives 46 ("middle").
        int rate = screenWidth * 100 / screenHeight;
        String size;
        switch (rate) {
            case 60:
                size = "low";
                break;
            case 56:
                size = "high";
                break;
            default:
                size = "middle";
                break;
        }
        return size;
    }
}
