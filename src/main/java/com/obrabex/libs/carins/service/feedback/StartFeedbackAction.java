/*
 * Runs once the command is attached, then opens the feedback page through WebLauncher as a request
 * for a result.
 */
package com.obrabex.libs.carins.service.feedback;

import android.app.Activity;

import com.obrabex.libs.carins.cfg.AppConfig;
import com.obrabex.libs.carins.service.web.WebLauncher;

/**
 * Runs when the command is attached: opens the feedback page for a result (request 1000), on
 * which the command refreshes the reply count.
 */
class StartFeedbackAction implements Runnable {

    private final FeedbackCommand command;
    private final Activity activity;

    StartFeedbackAction(FeedbackCommand command, Activity activity) {
        this.command = command;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The command gets onFeedbackStart before the page opens.
        command.onFeedbackStart(activity);
        // The command refreshes the reply count when request code 1000 returns.
        command.startActivityForResult(WebLauncher.intent(activity, AppConfig.BASE_URL + FeedbackManager.PAGE, "在线咨询"), 1000);
    }
}
