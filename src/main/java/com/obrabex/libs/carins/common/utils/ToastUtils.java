/*
 * Every overload ends in Tip.show with a string; the resource overload looks the text up first.
 */
package com.obrabex.libs.carins.common.utils;

import android.content.Context;

import com.obrabex.libs.common.ui.Tip;

/**
 * The module's toasts go through Tip, which drops a repeat of the same text within 3 s.
 */
public class ToastUtils {

    public static void show(Context context, String msg) {
        Tip.show(context, msg);
    }

    public static void show(Context context, int resId) {
        // getString throws Resources.NotFoundException when the id is unknown.
        Tip.show(context, context.getString(resId));
    }

    public static void showText(Context context, String msg) {
        Tip.show(context, msg);
    }
}
