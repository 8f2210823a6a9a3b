/*
 * Stand-in for the Tencent XG push SDK's XGPushConfig (com.tencent.android.tpush), which is not
 * served as a build dependency. Written from this project's calls, not the vendor's code. It keeps
 * the debug switch in this app's SharedPreferences; the device token comes from the push server,
 * which is never reached, so the token stays empty.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {

    static final String PREFS_NAME = "xg_push_stub";
    private static final String KEY_DEBUG = "debug";
    static final String KEY_TOKEN = "token";

    /**
     * Only stored here; the SDK's enableDebug turns on its own debug logging.
     */
    public static void enableDebug(Context context, boolean debug) {
        prefs(context).edit().putBoolean(KEY_DEBUG, debug).commit();
    }

    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, "");
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
