/*
 * Keeps the ad-network identifiers in static fields and starts the DSP layer. setupDt and setupGdt
 * only store values. init applies the logging flag and test mode every time, but initializes the
 * context and DSP core only if setupDt has already stored a non-empty app id. So setupDt must be
 * called before init.
 */
package com.elrara.dsp.dtdsp;

import android.content.Context;
import android.text.TextUtils;

import com.elrara.dsp.dtdsp.core.DspConfigHolder;
import com.elrara.dsp.dtdsp.core.DspInitializer;
import com.elrara.dsp.dtdsp.util.context.DspContextInitializer;
import com.obrabex.libs.common.util.SwitchLogger;

public class DspAdConfigCenter {

    /**
     * Shared by every caller; each setup call overwrites the earlier values.
     */
    private static String appId, appKey, gdtAppId, gdtNativeAdvertId, gdtBannerId;

    public static final int AD_DATA_TYPE_STREAM = 0;

    public static final int AD_DATA_TYPE_ICON_DESC = 1;
    public static final int AD_DATA_TYPE_BANNER = 2;
    public static final int AD_DATA_TYPE_MESSAGE = 3;

    public static boolean INTERNAL_DEBUG = false;

    /**
     * The types are listed in value order, so DATA_TYPE_ARRAY[i] equals i for all four entries.
     */
    public static final int[] DATA_TYPE_ARRAY = {
            AD_DATA_TYPE_STREAM, AD_DATA_TYPE_ICON_DESC, AD_DATA_TYPE_BANNER, AD_DATA_TYPE_MESSAGE
    };

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getGdtAppId() {
        return gdtAppId;
    }

    public static String getGdtBannerId() {
        return gdtBannerId;
    }

    public static String getGdtNativeAdvertId() {
        return gdtNativeAdvertId;
    }

    public static void init(Context context, boolean testing, boolean debug) {
        // These two flags are set even when init returns early below.
        SwitchLogger.setPrintLog(debug);
        DspConfigHolder.setTestMode(testing);

        // A null or empty app id counts as not set up. A warning is logged and the core stays
        // uninitialized.
        if (TextUtils.isEmpty(appId)) {
            SwitchLogger.w(DspAdConfigCenter.class.getSimpleName(), "_appId null,please setup first");
            return;
        }

        // The context initializer runs before the core initializer.
        DspContextInitializer.init(context);
        DspInitializer.init(context);
    }

    public static void setupDt(String dtAppId, String dtAppKey) {
        appId = dtAppId;
        appKey = dtAppKey;
    }

    public static void setupGdt(String gdtAppId, String gdtNativeAdvertId, String gdtBannerId) {
        DspAdConfigCenter.gdtAppId = gdtAppId;
        DspAdConfigCenter.gdtNativeAdvertId = gdtNativeAdvertId;
        DspAdConfigCenter.gdtBannerId = gdtBannerId;
    }
}
