/*
 * Stand-in for the Tencent XG push SDK's XGPushManager (com.tencent.android.tpush), which is not
 * served as a build dependency. Written from this project's calls, not the vendor's code.
 * registerPush keeps the account it was given in this app's SharedPreferences and contacts no
 * server.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    private static final String KEY_ACCOUNT = "account";

    public static void registerPush(Context context, String account) {
        XGPushConfig.prefs(context).edit().putString(KEY_ACCOUNT, account).commit();
    }
}
