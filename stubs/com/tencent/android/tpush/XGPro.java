/*
 * Stand-in for the Tencent XG push SDK's XGPro (com.tencent.android.tpush), which is not served as
 * a build dependency. Written from this project's calls, not the vendor's code. It keeps the
 * enable switch in this app's SharedPreferences.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPro {

    private static final String KEY_PRO = "pro_enabled";

    public static void enableXGPro(Context context, boolean enable) {
        XGPushConfig.prefs(context).edit().putBoolean(KEY_PRO, enable).commit();
    }
}
