/*
 * Shows a short Toast unless the same text was shown less than 3000 ms ago. The last text and its
 * time are static, so the check spans all callers.
 */
package com.obrabex.libs.common.ui;

import android.content.Context;
import android.widget.Toast;

public class Tip {

    private static long _lastMsgTime = 0;
    private static long _lastResIdTime = 0;

    private static String _lastMsg = "";
    private static int _lastResId = -1;

    public static void show(Context activity, String msg) {
        if(msg == null || activity == null) {
            return;
        }
        long curr = System.currentTimeMillis();
        if(msg.equals(_lastMsg)) {
            if(curr - _lastMsgTime < 3000) {
                return;
            }
        }
        // Updated only when a toast is actually shown, so the 3-second window restarts from the
        // last displayed one.
        _lastMsgTime = curr;
        _lastMsg = msg;
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
