/*
 * Holds the platforms the share board offers, filling the list with the defaults the first time it
 * is read.
 */
package com.elrara.libs.share.platform;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制用户显示的平台
 * @用法: getPlatforms
 */
public class SharePlatformConfig {
	private List<SharePlatform> _platforms = new ArrayList<>();

	public List<SharePlatform> getPlatforms(){
		// A non-empty list is returned as is, and it is the same list object on every call.
		if(_platforms.size() > 0){
			return _platforms;
		}
		
		SharePlatform[] defPlatformArray = SharePlatform.getDefaultSharePlatform();
		for (int i = 0; i < defPlatformArray.length; i++) {
			_platforms.add(defPlatformArray[i]);
		}
		return _platforms;
	}
}
