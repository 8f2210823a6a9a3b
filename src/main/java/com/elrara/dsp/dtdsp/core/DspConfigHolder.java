/*
 * Keeps one static test-mode flag for the process, which stays false until setTestMode changes it.
 */
package com.elrara.dsp.dtdsp.core;

/**
 * Process-wide settings of the ad SDK, set by DspAdConfigCenter.init.
 */
public class DspConfigHolder {

    private static boolean testMode = false;

    public static void setTestMode(boolean testing) {
        testMode = testing;
    }
}
