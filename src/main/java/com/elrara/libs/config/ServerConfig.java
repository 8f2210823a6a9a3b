package com.elrara.libs.config;

import com.elrara.apps.carcalc.config.ReleaseConfig;

public class ServerConfig {

	private final static String[] HOST_LIST = {"server.example", "test-server.example"};
	
	public static String HOST = "http://" + HOST_LIST[ReleaseConfig.CURR_ENV];
}
