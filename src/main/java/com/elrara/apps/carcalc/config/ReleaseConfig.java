/*
 * Static build switches; CURR_ENV picks the ServerConfig host entry, which is read once when that
 * class loads.
 */
package com.elrara.apps.carcalc.config;

/*
 描述：打包环境变量
 */
public class ReleaseConfig {
    public static int CURR_ENV = 0;
    public static boolean LOG_OPEN = false;
}
