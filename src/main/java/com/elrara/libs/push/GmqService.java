/*
 * Turns a tapped push notification into a launch of CalculateActivity. It acts only on start
 * intents whose integer extra "from" is 1, as built by PushUtil. The push type and link are copied
 * under the keys the activity reads, and the service stops itself after each command.
 */
package com.elrara.libs.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elrara.apps.carcalc.calculate.CalculateActivity;
import com.obrabex.libs.common.util.SwitchLogger;

public class GmqService extends Service {


    /**
     * Returns null, so nothing can bind to this service. It is only driven by startService or by a
     * notification's PendingIntent.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            int from = intent.getIntExtra("from", 0);
            SwitchLogger.d("GmqService", "onStartCommand--------------from = " + from);
            if (from == 1) {
                onNotificationClick(intent);
            }
        }

        stopSelf(startId);
        return super.onStartCommand(intent, flags, startId);
    }

    private void onNotificationClick(Intent intent) {
        int type = intent.getIntExtra("push_msg_type", -1);
        String link = intent.getStringExtra("push_msg_link");

        SwitchLogger.d("GmqService", "onNotificationClick():type = " + type + " , link = " + link);

        Intent calculatorIntent = new Intent(this, CalculateActivity.class);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP with
        // SINGLE_TOP reuses an instance already at the top of its task instead of stacking a new
        // one.
        calculatorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        calculatorIntent.putExtra("link", link);
        calculatorIntent.putExtra("from", "push");
        calculatorIntent.putExtra("type", type);
        startActivity(calculatorIntent);
    }
}
