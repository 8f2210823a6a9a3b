/*
 * Writes one info line through SwitchLogger, tagged with this class's simple name. The line
 * carries appId and gdtAppId as DspAdConfigCenter returns them at the time of the call.
 */
package com.elrara.dsp.dtdsp.core;

import android.content.Context;

import com.elrara.dsp.dtdsp.DspAdConfigCenter;
import com.obrabex.libs.common.util.SwitchLogger;

/**
 * Starts the ad SDK once DspAdConfigCenter has an app id. The ad loaders and renderers that would
 * run on it are not part of this tree, so starting it only logs the ids it runs with.
 */
public class DspInitializer {

    private static final String TAG = DspInitializer.class.getSimpleName();

    public static void init(Context context) {
        SwitchLogger.i(TAG, "init appId=" + DspAdConfigCenter.getAppId() + ", gdtAppId=" + DspAdConfigCenter.getGdtAppId());
    }
}
