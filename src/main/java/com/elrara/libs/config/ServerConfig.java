package com.elrara.libs.config;

import com.elrara.apps.carcalc.config.ReleaseConfig;

public class ServerConfig {

	private final static String[] HOST_LIST = {"server.example", "test-server.example"};
	
	// The system property carcalc.server (e.g. the stand-in server) replaces it, as in the app's ServerConfig.
	public static String HOST = System.getProperty("carcalc.server", "http://" + HOST_LIST[ReleaseConfig.CURR_ENV]);
}
