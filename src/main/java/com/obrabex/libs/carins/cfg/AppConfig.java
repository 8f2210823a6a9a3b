/*
 * The base URL is fixed when the class first loads, so changing ReleaseCfg.currentEnv or the
 * property later does not change BASE_URL.
 */
package com.obrabex.libs.carins.cfg;

/**
 * The module's server, chosen by ReleaseCfg.currentEnv. The system property carcalc.server (e.g.
 * http://127.0.0.1:8080, the stand-in server) replaces it, as in the app's ServerConfig.
 */
public class AppConfig {

    /**
     * Indexed by the enum's ordinal, so this order must follow the order of its constants.
     */
    private static final String[] HOSTS = {"https://carins.example", "https://pre.carins.example",
            "https://test.carins.example", "https://custom.carins.example"};

    public static String BASE_URL = System.getProperty("carcalc.server", HOSTS[ReleaseCfg.currentEnv.ordinal()]);
}
