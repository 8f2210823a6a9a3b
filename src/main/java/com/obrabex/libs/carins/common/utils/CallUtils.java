/*
 * Starts the system dialler through ACTION_DIAL, so no call permission is needed because the user
 * still confirms the call.
 */
package com.obrabex.libs.carins.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CallUtils {

    /**
     * Opens the dialler with the number filled in; the user places the call.
     */
    public static void dial(Activity activity, String phone) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }
}
