package com.obrabex.libs.carins.service.feedback;

import android.app.Activity;
import android.content.Intent;

import com.elrara.libs.h5.LinkFactory;
import com.obrabex.libs.carins.cfg.AppConfig;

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
        command.onFeedbackStart(activity);
        Intent intent = new Intent(activity, LinkFactory.getBrowser());
        intent.putExtra("url", AppConfig.BASE_URL + FeedbackManager.PAGE);
        intent.putExtra("title", "在线咨询");
        command.startActivityForResult(intent, 1000);
    }
}
