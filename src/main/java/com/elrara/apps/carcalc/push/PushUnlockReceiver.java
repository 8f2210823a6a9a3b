/*
 * Listens for the screen-unlock broadcast and, when push is enabled, builds a local push message
 * from the app name and the unlock string, then passes it to the push library.
 */
package com.elrara.apps.carcalc.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrara.apps.carcalc.R;
import com.elrara.libs.push.PushMsg;
import com.elrara.libs.push.PushUtil;

public class PushUnlockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every other broadcast action is ignored.
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            // 解锁屏幕时，发送推送

            if (!PushManager.isEnabled(context)) {
                return;
            }

            PushMsg message = new PushMsg();
            message.setType(1);

            // The same string serves as both the content and the ticker; the URL is left empty.
            String text = context.getString(R.string.push_unlock);
            message.setTitle(context.getString(R.string.app_name));
            message.setContent(text);
            message.setTicker(text);
            message.setUrl("");

            PushUtil.handlePushMessage(context, message);
        }
    }
}
