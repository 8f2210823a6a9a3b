/*
 * Builds a centred, title-less dialog around a given view and sizes and dims its window.
 */
package com.obrabex.libs.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DialogFactory {

    /**
     * A dialog in the middle of the screen that shows contentView in the given style. Its window
     * is width wide (a pixel size or a LayoutParams constant such as WRAP_CONTENT) and as high as
     * the content, and dims what lies behind it by dimAmount (0 clear to 1 black). The dialog is
     * returned unshown.
     */
    public static Dialog createCenterDialog(Activity activity, View contentView, int styleResId,
            int width, float dimAmount, boolean canceledOnTouchOutside) {
        Dialog dialog = new Dialog(activity, styleResId);
        // Must come before setContentView, since Android refuses window features once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        // e.g. LayoutParams.MATCH_PARENT spans the screen, while 600 gives a window 600 px wide.
        params.width = width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = dimAmount;
        // The changed attributes apply only once written back to the window.
        window.setAttributes(params);
        // dimAmount takes effect only with this flag set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }
}
