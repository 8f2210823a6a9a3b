/*
 * Stand-in for the Xiaomi push SDK's MiPushMessage (com.xiaomi.mipush.sdk), which is not served as
 * a build dependency. Written from this project's calls, not the vendor's code: a received push
 * message with its content string and extra key/value pairs, filled from the service's broadcast
 * (see PushMessageReceiver).
 */
package com.xiaomi.mipush.sdk;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class MiPushMessage {

    private String content;
    private Map<String, String> extra = new HashMap<String, String>();

    MiPushMessage(Intent intent) {
        content = intent.getStringExtra(PushMessageReceiver.EXTRA_CONTENT);
        Bundle bundle = intent.getBundleExtra(PushMessageReceiver.EXTRA_EXTRA);
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                extra.put(key, bundle.getString(key));
            }
        }
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
