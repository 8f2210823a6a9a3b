/*
 * Converts dp to pixels with the screen density that DisplayUtils reads.
 */
package com.obrabex.libs.carins.common.utils;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds the value: 11 dp at density 1.5 is 16.5, and 16.5
        // + 0.5 gives 17 px.
        return (int) (dpValue * DisplayUtils.getDensity(context) + 0.5f);
    }

    public static int dp2px(Context context, int dpValue) {
        return dip2px(context, dpValue);
    }
}
