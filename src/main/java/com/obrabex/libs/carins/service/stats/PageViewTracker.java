/*
 * Reports each screen view as one MobclickAgent event whose id is the page-view string, e.g. a
 * CarInputActivity without its own key sends "CarInputActivity".
 */
package com.obrabex.libs.carins.service.stats;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Page views of the module's screens, reported as Umeng events.
 */
public class PageViewTracker {

    /** A screen without a page-view key of its own reports its class name. */
    public static void track(Activity activity) {
        track(activity, activity.getClass().getSimpleName());
    }

    public static void track(Activity activity, String pageView) {
        MobclickAgent.onEvent(activity, pageView);
    }
}
