/*
 * Holds one screen in a static field for MobclickAgent. start must run before pause and resume,
 * and a later start changes which screen both of them report.
 */
package com.elrara.libs.tools;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Umeng page statistics for the screen given to start(): resume() and pause() open and close its
 * session, as the screens' onResume and onPause call them.
 */
public class StatisticsAgent {

    private static Activity activity;

    public static void start(Activity screen) {
        activity = screen;
    }

    public static void pause() {
        MobclickAgent.onPause(activity);
    }

    public static void resume() {
        MobclickAgent.onResume(activity);
    }
}
