/*
 * Decides whether a raw pass-through body is meant for this install. It must parse into a PushMsg
 * with a type PushConfig accepts. If it lists any versions or channels, they must include the
 * current version and install channel. The accepted PushMsg is returned; otherwise null.
 */
package com.elrara.libs.push;

import android.content.Context;

import com.elrara.libs.util.GmqUtil;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgFilter {
	
	private static final String TAG = PushMsgFilter.class.getSimpleName();

	/**
	 * 筛选消息和初始化
	 * @return PushMsg 成功， null 失败
	 */
	public static PushMsg filterMsg(Context context, String msgString){
		
		PushMsg pushMsg = parseMsg(msgString);
		if(pushMsg == null){
			return null;
		}
		
		if(!filterMsgTarget(context, pushMsg)){
			return null;
		}
		
		return pushMsg;
	}
	
	private static boolean filterMsgTarget(Context context, PushMsg pushMsg)
	{
		boolean isVersion = true;
		boolean isChannel = true;
	    HashSet<String> versionSet = pushMsg.getVersionSet();
	    HashSet<String> channelSet = pushMsg.getChannelSet();
	    String version = ActivityUtil.getCurrentVersionName(context);
	    String channel = GmqUtil.getInstallChannel(context);
	    // An empty set targets every version or channel. Example: versionSet {"2.0"} with 2.1
	    // installed rejects the message, while an empty set accepts it.
	    if (versionSet.size() != 0 && !versionSet.contains(version)) {
			isVersion = false;
		}
	    
	    if (channelSet.size() != 0 && !channelSet.contains(channel)) {
			isChannel = false;
		}

	    if(!isVersion || !isChannel){
	    	SwitchLogger.d(TAG, "version or channel is out of settings");
	    	return false;
	    }
		return true;
	}

	private static PushMsg parseMsg(String msgString){
		PushMsg pushMsg = null;
		try {
			JSONObject json = new JSONObject(msgString);
			pushMsg = new PushMsg(json);
		} catch (JSONException e) {
			SwitchLogger.e(e);
			return null;
		}
		
		if (pushMsg == null){
			SwitchLogger.e(TAG, "textMessage(): pushMsg is null");
			return null;
		}
		
		// The type is checked only after a successful parse; any type other than 1 gives null.
		if (!PushConfig.isValidType(pushMsg.getType())) {
			SwitchLogger.e(TAG, "textMessage(): pushMsg.type invalid, type=" + pushMsg.getType());
			return null;
		}
		return pushMsg;
	}
}
