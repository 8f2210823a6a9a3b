/*
 * Static entry points that open LoginActivity, each in its own mode, and pass page-view names on
 * to PageViewTracker.
 */
package com.obrabex.libs.carins.service.account;

import android.app.Activity;

import com.obrabex.libs.carins.service.account.login.LoginActivity;
import com.obrabex.libs.carins.service.stats.PageViewTracker;

/**
 * Opens the account screens for AccountEntranceActivity's flags and reports their page views.
 */
public class AccountNavigator {

    /**
     * Opens the same screen as startAccountEntry, with no extra data.
     */
    public static void startAccountLogin(Activity activity) {
        LoginActivity.start(activity);
    }

    /**
     * The account entry is the SMS login screen: it leads on to the password login, the forgotten
     * password and the registration.
     */
    public static void startAccountEntry(Activity activity) {
        LoginActivity.start(activity);
    }

    public static void startWeixinLogin(Activity activity, String weixinCode) {
        // Hands WeChat's code to the login screen, which can sign in with it.
        LoginActivity.startWithWeixinCode(activity, weixinCode);
    }

    public static void reportPageView(Activity activity, String pageView) {
        PageViewTracker.track(activity, pageView);
    }
}
