/*
 * Keeps one loading dialog per activity in a static map, so repeated show calls reuse and reshow
 * it. A dismiss removes the entry, and the next show builds a fresh dialog.
 */
package com.obrabex.libs.carins.common;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.WeakHashMap;

/**
 * One modal loading dialog per activity. Showing twice keeps the one dialog; dismissing without a
 * dialog, or after the activity finished, does nothing.
 */
public class LoadingHelper {

    private static final WeakHashMap<Activity, ProgressDialog> dialogs = new WeakHashMap<Activity, ProgressDialog>();

    public static void show(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        ProgressDialog dialog = dialogs.get(activity);
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setMessage("正在加载...");
            dialog.setCanceledOnTouchOutside(false);
            dialogs.put(activity, dialog);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Same as show.
     */
    public static void showLoading(Activity activity) {
        show(activity);
    }

    public static void dismiss(Activity activity) {
        // The entry is removed before the checks, so even a dialog that is not dismissed here is
        // forgotten, and the next show makes a new one.
        ProgressDialog dialog = dialogs.remove(activity);
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
