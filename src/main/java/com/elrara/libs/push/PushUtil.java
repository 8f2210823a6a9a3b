/*
 * Builds and posts the local notification for an accepted PushMsg, plus the service intent its tap
 * fires. The notification shows the ticker, title and text, cancels itself when tapped, and opens
 * GmqService with the message type and link. The same intent builder is exposed for MiPush taps.
 * Vibration and sound, each subject to the user's setting, are added only when more than 5000 ms
 * have passed since the last alerting notification.
 */
package com.elrara.libs.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.elrara.libs.util.SharedPerferencesUtils;
import com.obrabex.libs.common.util.SwitchLogger;

public class PushUtil {

    private static final String TAG = PushUtil.class.getSimpleName();

    /**
	 * 处理推送消息
	 */
	public static void handlePushMessage(Context context, PushMsg pushMsg){
        showNotification(context,pushMsg);
	}
	
	/**
	 * 显示通知栏
	 */
	private static void showNotification(Context context, PushMsg pushMsg){

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		//设置状态栏上的提示
		builder.setTicker(pushMsg.getTicker());
		//设置通知标题
		builder.setContentTitle(pushMsg.getTitle());
		//设置通知内容
		builder.setContentText(pushMsg.getText());
		//设置通知在通知栏里显示的小图标
        builder.setSmallIcon(com.elrara.apps.carcalc.R.drawable.notify_icon);
		
        builder.setDefaults(Notification.DEFAULT_LIGHTS);//设置默认灯光
        builder.setAutoCancel(true);//点击后自动关闭（如果设置点击事件的话）
        builder.setContentIntent(getPendingIntent(context, pushMsg));//设置点击跳转的页面
        SharedPerferencesUtils preferncesUtils = SharedPerferencesUtils.initPerferencesUtils(context);
        long lastVibrateTime = preferncesUtils.getShowNotificationTime();
        long currentTime = System.currentTimeMillis();
        // The stored time is updated only in this branch. Example: with the last alert at 0 ms, a
        // message at 3000 ms is silent and leaves the time unchanged, so one at 6000 ms alerts
        // again.
        if(currentTime - lastVibrateTime > 5000){
            preferncesUtils.setShowNotificationTime(System.currentTimeMillis());
            if(preferncesUtils.getVibrateRemindSetting()){
                // Waits 50 ms, then vibrates for 400 ms.
                builder.setVibrate(new long[]{50, 400});
            }
            if(preferncesUtils.getSoundRemindSetting()){
                Uri uri = Uri.parse("android.resource://"+context.getPackageName()+"/"+com.elrara.apps.carcalc.R.raw.dida);

                if(uri != null){
                    builder.setSound(uri);
                }
            }
        } else {
            SwitchLogger.e(TAG, "push interval <= 5000ms, no sound");
        }
		Notification notification = builder.getNotification();
		
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the current time modulo 10000000, so notifications posted at different
		// milliseconds get separate entries instead of replacing each other. Ids repeat every
		// 10000000 ms.
		int _randomNotificaionId = (int)(System.currentTimeMillis()%10000000);
		nm.notify(_randomNotificaionId, notification);
	}
	
	private static PendingIntent getPendingIntent(Context context, PushMsg pushMsg){
		Intent intent = getClickIntent(context, pushMsg);
		
		// A time-based request code keeps each notification's PendingIntent distinct.
		// FLAG_CANCEL_CURRENT therefore does not cancel the pending tap of an earlier
		// notification.
		int _randomRequestCode = (int)(System.currentTimeMillis()%10000000);
		return PendingIntent.getService(context, _randomRequestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
	
	private static Intent getClickIntent(Context context, PushMsg pushMsg){

		// The integer extra "from" set to 1 is what GmqService checks before it opens the
		// calculator.
		Intent notifyIntent = new Intent(Intent.ACTION_RUN);
        notifyIntent.setClass(context, GmqService.class);
		notifyIntent.putExtra("from", 1);
        int msgType = pushMsg.getType();
        notifyIntent.putExtra("push_msg_type", msgType);
        notifyIntent.putExtra("push_msg_link",pushMsg.getLink());
		return notifyIntent;
	}

    public static Intent getPushClickIntent(Context context, PushMsg pushMsg){
        return getClickIntent(context,pushMsg);
    }
	
}
