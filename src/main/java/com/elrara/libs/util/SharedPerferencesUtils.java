/*
 * Keeps one process-wide instance bound to the application context, reading and writing a
 * notification timestamp, push sound and vibrate flags, and an app icon URL in one private
 * preferences file. initPerferencesUtils must run before any getter or setter. Each method reopens
 * the file, so a value a setter commits is seen by the next read.
 */
package com.elrara.libs.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPerferencesUtils {
    private static final String COMMON_SHARDE_PREFERENCES = "gmq_normal_data";
    private static final String SHOW_NOTIFICATION_TIME = "show_notification_time";
    private static final String SETTING_PUSH_SOUND = "setting_push_sound";
    private static final String SETTING_PUSH_VIBRATE = "setting_push_vibrate";
    private static final String APP_ICON = "app_icon";

    private Context context = null;
    private static SharedPerferencesUtils sharedUtils = null;

    private SharedPerferencesUtils(Context context) {
        this.context = context;
    }

    public static SharedPerferencesUtils initPerferencesUtils(Context context) {
        if (sharedUtils == null) {
            // The application context is stored instead of the caller's, so the static field does
            // not hold on to an Activity.
            sharedUtils = new SharedPerferencesUtils(context.getApplicationContext());
        }
        return sharedUtils;
    }

    public long getShowNotificationTime() {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SHARDE_PREFERENCES, Context.MODE_PRIVATE);
        // Returns 0 when no time has been stored yet.
        return sp.getLong(SHOW_NOTIFICATION_TIME, 0);
    }

    public void setShowNotificationTime(long time) {
        SharedPreferences sp = context.getSharedPreferences(COMMON_SHARDE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(SHOW_NOTIFICATION_TIME, time);
        // commit writes synchronously, so the value is on disk before this method returns.
        editor.commit();
    }

    public boolean getSoundRemindSetting(){
    	SharedPreferences sp = context.getSharedPreferences(COMMON_SHARDE_PREFERENCES, Context.MODE_PRIVATE);
    	// Defaults to true, so sound stays on until a false value is stored under this key.
    	return sp.getBoolean(SETTING_PUSH_SOUND, true);
    }
    
    public boolean getVibrateRemindSetting(){
    	SharedPreferences sp = context.getSharedPreferences(COMMON_SHARDE_PREFERENCES, Context.MODE_PRIVATE);
    	// Defaults to true in the same way as the sound setting.
    	return sp.getBoolean(SETTING_PUSH_VIBRATE, true);
    }
    
    public String getAppIcon() {
    	SharedPreferences sp = context.getSharedPreferences(COMMON_SHARDE_PREFERENCES, Context.MODE_PRIVATE);
    	// This URL is returned until setAppIcon stores one.
    	// The system property carcalc.server (e.g. the stand-in server) replaces its host, as in ServerConfig.
    	return sp.getString(APP_ICON, System.getProperty("carcalc.server", "http://cdn.example") + "/s1/0bf4521b292b4c10aadfe29bb58b07d1.png");
    }
    
    public void setAppIcon(String appIcon) {
    	SharedPreferences sp = context.getSharedPreferences(COMMON_SHARDE_PREFERENCES, Context.MODE_PRIVATE);
    	// Also uses a synchronous commit, so getAppIcon returns this URL from then on instead of
    	// the built-in default.
    	sp.edit().putString(APP_ICON, appIcon).commit();
    }

}
