/*
 * Hides the soft keyboard through InputMethodManager, using the window token of the activity's
 * focused view.
 */
package com.obrabex.libs.carins.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Hides the soft keyboard of the focused view; nothing when no view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token ties the request to the window of the focused view; flag 0 adds no extra
        // conditions for hiding.
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * Same as hideKeyboard.
     */
    public static void hide(Activity activity) {
        hideKeyboard(activity);
    }
}
