package com.elrara.libs.startup;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tells a first run apart per key: the first check of a key on this install answers true and
 * records it; every later check of that key answers false.
 */
public class FirstRunChecker {

    private static final String PREFS_NAME = "first_run_checker";

    /**
     * Each int key gets its own flag, so key 3 is stored as first_run_3; clearing the app's data
     * resets every key.
     */
    public static boolean check(Context context, int key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String name = "first_run_" + key;
        if (sp.getBoolean(name, false)) {
            return false;
        }
        // commit writes synchronously, so a second check straight after already answers false.
        sp.edit().putBoolean(name, true).commit();
        return true;
    }
}
