/*
 * Sends error text under tag Alex and connection text under tag connect through SwitchLogger, so
 * both print only when its switch is on.
 */
package com.elrara.libs.util;

import com.obrabex.libs.common.util.SwitchLogger;

public class Alog {

    private static boolean isShowParseTip = true;
    private static boolean isShowScrollTip = false;

    public static void loge(String msg) {
        SwitchLogger.e("Alex", msg);
    }
    
    public static void logConnect(String msg) {
        SwitchLogger.d("connect", msg);
    }
}
