/*
 * Reads and writes the statistics state in the private "carcalc_statistic_data" preferences. That
 * state is a first-entry flag plus the last successful report time for the opened and the
 * not-opened reports. Every setter commits synchronously, so the value is already on disk before
 * StatisticLogic next checks it.
 */
package com.elrara.libs.statistic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据统计sp
 */
public class StatisticPreferenceManager {

    public static void setIsFirstEnterApp(Context context, boolean isFirstEnterApp) {
        SharedPreferences sp = context.getSharedPreferences("carcalc_statistic_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_first_enter_app", isFirstEnterApp);
        editor.commit();
    }

    public static boolean getIsFirstEnterApp(Context context) {
        SharedPreferences sp = context.getSharedPreferences("carcalc_statistic_data", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reports isFirst as "1".
        return sp.getBoolean("is_first_enter_app", true);
    }

    public static void setPostTimeOpenApp(Context context, long postTime) {
        SharedPreferences sp = context.getSharedPreferences("carcalc_statistic_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("post_time_open_app", postTime);
        editor.commit();
    }

    public static long getPostTimeOpenApp(Context context) {
        SharedPreferences sp = context.getSharedPreferences("carcalc_statistic_data", Context.MODE_PRIVATE);
        // Returns 0 when unset, which StatisticLogic reads as never reported.
        return sp.getLong("post_time_open_app", 0);
    }

    /**
     * Takes a boxed Long, which is unboxed for putLong.
     */
    public static void setPostTimeNotOpenApp(Context context, Long postTime) {
        SharedPreferences sp = context.getSharedPreferences("carcalc_statistic_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("post_time_not_open_app", postTime);
        editor.commit();
    }

    public static Long getPostTimeNotOpenApp(Context context) {
        SharedPreferences sp = context.getSharedPreferences("carcalc_statistic_data", Context.MODE_PRIVATE);
        // Returns 0 when unset, boxed into a Long for the caller.
        return sp.getLong("post_time_not_open_app", 0);
    }
}
