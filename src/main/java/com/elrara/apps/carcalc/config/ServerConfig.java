package com.elrara.apps.carcalc.config;

/*
 描述：服务器地址
 */
public class ServerConfig {

    private static final String HOST_LIST[] = {
            "main.service.example",
            "staging.service.example",
    };

    /**
     * Built once when the class loads, so changing CURR_ENV afterwards does not change HOST. The
     * system property carcalc.server (e.g. http://127.0.0.1:8080, the stand-in server) replaces it.
     */
    public static String HOST = System.getProperty("carcalc.server", "http://" + HOST_LIST[ReleaseConfig.CURR_ENV]);


}
