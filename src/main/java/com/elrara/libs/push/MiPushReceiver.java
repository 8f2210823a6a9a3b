/*
 * Receives MiPush SDK callbacks and forwards the useful ones to MiPushReceiveLogic. Only a
 * successful register command (result code 0) starts the alias and topic resync. Pass-through
 * bodies go to local filtering and notification, notification taps are replayed as clicks, and
 * arrivals are only logged.
 */
package com.elrara.libs.push;

import android.content.Context;

import com.obrabex.libs.common.util.SwitchLogger;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MiPushReceiver extends PushMessageReceiver {
    private static final String TAG = MiPushReceiver.class.getSimpleName();

    @Override
    public void onReceiveRegisterResult(Context context,
			MiPushCommandMessage message) {

        String command = message.getCommand();
		// Failed or non-register results are ignored, so subscriptions are rewritten only once the
		// SDK reports a successful registration.
		if("register".equals(command) && message.getResultCode() == 0L){
			MiPushReceiveLogic.handlerReigsterCommandResult(context);
		}
	}

	@Override
	public void onCommandResult(Context context,
			MiPushCommandMessage message) {

	}
    @Override
    public void onReceivePassThroughMessage(Context context,
                                            MiPushMessage message) {
        SwitchLogger.d(TAG, "onReceivePassThroughMessage");
        // A null context or message is logged and dropped before the content is read.
        if(context == null || message == null){
            SwitchLogger.d(TAG, "onReceivePassThroughMessage but context:" + context + ",message:" + message);
            return;
        }

        String msgString = message.getContent();
        SwitchLogger.d(TAG, "recieve msg content:" + msgString);
        MiPushReceiveLogic.handlerPassThroughMsg(context,msgString);
    }
    
    @Override
    public void onNotificationMessageClicked(Context context,
            MiPushMessage message) {
        //在这里处理通知消息点击事件
        if(context == null || message == null){
            SwitchLogger.d(TAG, "onNotificationMessageClicked but context:" + context + ",message:" + message);
            return;
        }
        String msgString = message.getContent();
        SwitchLogger.d(TAG, "onNotificationMessageClicked msg :" + msgString);
        MiPushReceiveLogic.handlerMsgClick(context,msgString);
    }
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Arrival needs no local handling; only the content and extras are logged.
        SwitchLogger.d(TAG, "onNotificationMessageArrived msg :" + message.getContent() + ",extra:" + message.getExtra());
    }


}
