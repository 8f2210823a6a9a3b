/*
 * Gives access to the private "apk_download" preferences that hold the ids of downloads FileLoader
 * has started. The first call caches the SharedPreferences instance in a static field, so later
 * calls reuse it whatever context they pass.
 */
package com.elrara.libs.download;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	
	private static SharedPreferences preferences = null;
	
	private static SharedPreferences.Editor editor = null;

	public static SharedPreferences getPreference(Context context){
		
		SharedPreferences pf;
		if(null != preferences){
			pf = preferences;
		}else{
			preferences = context.getSharedPreferences("apk_download", Context.MODE_PRIVATE);
			pf = preferences;
		}
		
		return pf;
	}
	
	public static SharedPreferences.Editor getEditor(Context context){
		return (null != editor ? editor : getPreference(context).edit());
	}
	
}
