/*
 * Stores the application context of whatever context init is given in one static field; a later
 * call replaces it.
 */
package com.elrara.dsp.dtdsp.util.context;

import android.content.Context;

/**
 * Keeps the application context for the ad SDK, so no Activity is held.
 */
public class DspContextInitializer {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
