/*
 * Stand-in for the Xiaomi push SDK's PushMessageReceiver (com.xiaomi.mipush.sdk), which is not
 * served as a build dependency. Written from this project's calls, not the vendor's code: the
 * broadcast receiver base whose callbacks an app overrides. Each callback does nothing by default.
 *
 * The push service delivers to the app by a broadcast to the app's subclass (the manifest gives it
 * an intent-filter for ACTION_RECEIVE_MESSAGE); onReceive turns it into one callback:
 *   action ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE"
 *   extra  EXTRA_KIND (String) says what the broadcast carries:
 *     KIND_COMMAND      a command result: EXTRA_COMMAND (String, e.g. "register") and
 *                       EXTRA_RESULT_CODE (long, 0 = success). "register" goes to
 *                       onReceiveRegisterResult, any other command to onCommandResult.
 *     KIND_PASS_THROUGH a pass-through message, to onReceivePassThroughMessage
 *     KIND_CLICKED      a click on a notification the service showed, to onNotificationMessageClicked
 *     KIND_ARRIVED      a notification the service showed, to onNotificationMessageArrived
 *   The three message kinds carry EXTRA_CONTENT (String, the message's content) and optionally
 *   EXTRA_EXTRA (a Bundle of String values, the message's extra key/value pairs).
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_KIND = "kind";
    public static final String KIND_COMMAND = "command";
    public static final String KIND_PASS_THROUGH = "pass_through";
    public static final String KIND_CLICKED = "clicked";
    public static final String KIND_ARRIVED = "arrived";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_RESULT_CODE = "result_code";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_EXTRA = "extra";

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra(EXTRA_KIND);
        if (KIND_COMMAND.equals(kind)) {
            MiPushCommandMessage message = new MiPushCommandMessage(intent);
            if ("register".equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            } else {
                onCommandResult(context, message);
            }
        } else if (KIND_PASS_THROUGH.equals(kind)) {
            onReceivePassThroughMessage(context, new MiPushMessage(intent));
        } else if (KIND_CLICKED.equals(kind)) {
            onNotificationMessageClicked(context, new MiPushMessage(intent));
        } else if (KIND_ARRIVED.equals(kind)) {
            onNotificationMessageArrived(context, new MiPushMessage(intent));
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }
}
