/*
 * Forwards to KeyboardUtils.hideKeyboard and does nothing else.
 */
package com.obrabex.libs.carins.common.utils;

import android.app.Activity;

public class DialogUtils {

    public static void hideKeyboard(Activity activity) {
        KeyboardUtils.hideKeyboard(activity);
    }
}
