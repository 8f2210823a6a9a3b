/*
 * Small stateless helpers shared across the app. The request map is built from the device id, the
 * package versionName, the manifest channel and a fixed device type, and the user agent reuses the
 * same versionName. The rest convert dp, hide the keyboard, read assets text and count calendar
 * days. The version and channel lookups return "" instead of throwing, so the map and user agent
 * never hold null for those parts.
 */
package com.elrara.libs.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obrabex.libs.common.util.IdUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 通用工具：请求公共参数、版本/渠道、尺寸换算、软键盘、assets 读取、日期差
 */
public class GmqUtil {

    /**
     * 渠道号写在 AndroidManifest 的 application meta-data 里（友盟用同一个名字）
     */
    private static final String CHANNEL_META_KEY = "UMENG_CHANNEL";

    private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Returns a new map holding the caller's params (map may be null) plus the params every request
     * carries: device id, app version name, install channel and device type (1 = Android, as in the
     * app-wall page's deviceType=1). The caller's map is not changed.
     */
    public static Map<String, String> appendStandardParam(Context context, Map<String, String> map) {
        // The params go into a fresh map, so the caller's map is never written to. The standard
        // keys are put after putAll, so a caller's own deviceId, version, channel or deviceType is
        // overwritten.
        Map<String, String> params = new HashMap<String, String>();
        if (map != null) {
            params.putAll(map);
        }
        params.put("deviceId", IdUtil.getDeviceUniqueId(context));
        params.put("version", getVersionName(context));
        params.put("channel", getInstallChannel(context));
        params.put("deviceType", "1");
        return params;
    }

    /**
     * For example "com.elrara.apps.carcalc/1.0.0 (Android 9; Pixel)".
     */
    public static String getUserAgent(Context context) {
        return context.getPackageName() + "/" + getVersionName(context)
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * versionName of this package; "" when the package info cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // The manifest may omit versionName, so null is turned into "" just like a failed
            // lookup.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The install channel from the application meta-data UMENG_CHANNEL; "" when it is not set.
     */
    public static String getInstallChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // The key is checked first so that an absent key gives "" rather than the "null" that
            // String.valueOf would make. A channel written as 1001 comes back as an Integer and is
            // returned as "1001".
            if (metaData != null && metaData.get(CHANNEL_META_KEY) != null) {
                // A numeric channel is parsed by aapt as a number, so read it as an Object.
                return String.valueOf(metaData.get(CHANNEL_META_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values instead of truncating them. At density
        // 1.5, 10 dp gives 15.0 + 0.5, so 15, and 11 dp gives 16.5 + 0.5, so 17.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 隐藏软键盘。view 为 null 时（比如页面还没建好就 finish 了）什么都不做。
     */
    public static void hideSoftInput(Context context, View view) {
        if (view == null) {
            return;
        }
        // Any view's window token identifies the window. Flag 0 hides the keyboard however it was
        // shown.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Whole content of an assets file as UTF-8 text; "" when the file is missing or unreadable, so
     * a JSON parse of the result fails with a JSONException the callers catch.
     */
    public static String getStringFromAssetsFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until read returns -1 and decodes only at the end. That
            // way a multi-byte UTF-8 character split across two chunks stays intact.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // The stream is closed on every path; in stays null when open itself failed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Number of calendar days (local time) from startMillis to endMillis. For example 23:00 one day
     * and 01:00 the next gives 1; two times on the same day give 0.
     */
    public static int getDaysBetween(long startMillis, long endMillis) {
        // Both times are moved to local midnight first, so the time of day drops out: 23:00 and
        // 01:00 the next day become two midnights 24 hours apart. An end before the start gives a
        // negative count.
        long startDay = getStartOfDay(startMillis);
        long endDay = getStartOfDay(endMillis);
        // Rounding absorbs the hour a daylight-saving change adds or removes.
        return (int) Math.round((endDay - startDay) / (double) ONE_DAY_MILLIS);
    }

    /**
     * Local midnight of the instant, in the default time zone used by Calendar.getInstance.
     */
    private static long getStartOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
