/*
 * Routes the module's logging through SwitchLogger: init decides whether printing is switched on,
 * and log writes a debug line under a tag.
 */
package com.obrabex.libs.carins.service.logging;

import com.obrabex.libs.carins.cfg.ReleaseCfg;
import com.obrabex.libs.common.util.SwitchLogger;

/**
 * The module's log, written through SwitchLogger (off unless the host or init turns it on).
 */
public class CarInsuranceLogger {

    /**
     * Pre-release and test builds of the module (ReleaseCfg) log whatever the host set.
     */
    public static void init() {
        // Only the EVN_OFFICAIL environment leaves the printing setting as it was.
        if (ReleaseCfg.currentEnv != ReleaseCfg.Env.EVN_OFFICAIL) {
            SwitchLogger.setPrintLog(true);
        }
    }

    public static void log(String tag, String msg) {
        SwitchLogger.d(tag, msg);
    }
}
