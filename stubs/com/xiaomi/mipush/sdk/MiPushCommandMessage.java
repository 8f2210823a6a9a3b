/*
 * Stand-in for the Xiaomi push SDK's MiPushCommandMessage (com.xiaomi.mipush.sdk), which is not
 * served as a build dependency. Written from this project's calls, not the vendor's code: the
 * result of a client command such as "register", where result code 0 means success. It is filled
 * from the service's broadcast (see PushMessageReceiver).
 */
package com.xiaomi.mipush.sdk;

import android.content.Intent;

public class MiPushCommandMessage {

    private String command;
    private long resultCode;

    MiPushCommandMessage(Intent intent) {
        command = intent.getStringExtra(PushMessageReceiver.EXTRA_COMMAND);
        resultCode = intent.getLongExtra(PushMessageReceiver.EXTRA_RESULT_CODE, -1L);
    }

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }
}
