/*
 * Answers whether the app's notifications may show, as a single static check that keeps no state
 * between calls.
 */
package com.elrara.apps.carcalc.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The push switch is the system's notification switch for the app. Before Android 7.0 the system
 * has no such query, so push counts as on.
 */
public class PushManager {

    public static boolean isEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Read fresh from the system on every call, so a switch changed in settings shows at the
        // next check.
        return nm.areNotificationsEnabled();
    }
}
