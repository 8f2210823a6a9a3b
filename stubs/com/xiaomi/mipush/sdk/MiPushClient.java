/*
 * Stand-in for the Xiaomi push SDK's MiPushClient (com.xiaomi.mipush.sdk), which is not served as
 * a build dependency. Written from this project's calls, not the vendor's code. It does locally
 * what the client keeps on the device: the app id/key it registered with and the aliases and
 * topics set on it, kept in this app's SharedPreferences. It contacts no server; what the service
 * would answer (the register result, messages) comes as the broadcast PushMessageReceiver describes.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {

    private static final String PREFS_NAME = "mipush_client_stub";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_APP_KEY = "app_key";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TOPIC = "topic";

    public static void registerPush(Context context, String appId, String appKey) {
        prefs(context).edit().putString(KEY_APP_ID, appId).putString(KEY_APP_KEY, appKey).commit();
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<String>(read(context, KEY_ALIAS));
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<String>(read(context, KEY_TOPIC));
    }

    public static void setAlias(Context context, String alias, String category) {
        change(context, KEY_ALIAS, alias, true);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        change(context, KEY_ALIAS, alias, false);
    }

    public static void subscribe(Context context, String topic, String category) {
        change(context, KEY_TOPIC, topic, true);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        change(context, KEY_TOPIC, topic, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static Set<String> read(Context context, String key) {
        return new HashSet<String>(prefs(context).getStringSet(key, new HashSet<String>()));
    }

    private static synchronized void change(Context context, String key, String value, boolean add) {
        Set<String> set = read(context, key);
        if (add) {
            set.add(value);
        } else {
            set.remove(value);
        }
        prefs(context).edit().putStringSet(key, set).commit();
    }
}
