/*
 * Sends debug lines to SwitchLogger.d under the caller's tag.
 */
package com.obrabex.libs.carins.common.utils;

import com.obrabex.libs.common.util.SwitchLogger;

public class LogUtils {

    public static void debug(String tag, String msg) {
        SwitchLogger.d(tag, msg);
    }
}
