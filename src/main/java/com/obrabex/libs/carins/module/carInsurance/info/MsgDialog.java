/*
 * Both variants build an AlertDialog on the given activity and show it at once. Each button gets
 * its own listener, which closes the box before calling back.
 */
package com.obrabex.libs.carins.module.carInsurance.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Message boxes of the info screens: a notice with one button, or a question with two.
 */
public class MsgDialog {

    public interface ActionCallback {
        void onClick();
    }

    public static void show(Activity activity, String title, String msg) {
        // A notice: one positive button with a fixed label and no callback, so pressing it only
        // closes the box.
        showConfirm(activity, title, msg, null, null, "确定", null);
    }

    /**
     * A null text leaves its button out; a null callback only closes the box.
     */
    public static void showConfirm(Activity activity, String title, String msg, String negativeText,
            ActionCallback negative, String positiveText, ActionCallback positive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(msg);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new ButtonListener(negative));
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new ButtonListener(positive));
        }
        builder.show();
    }

    private static class ButtonListener implements DialogInterface.OnClickListener {
        private final ActionCallback callback;

        ButtonListener(ActionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Dismissing first means that a callback which opens another dialog finds this one
            // already gone.
            dialog.dismiss();
            if (callback != null) {
                callback.onClick();
            }
        }
    }
}
