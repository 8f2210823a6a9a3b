/*
 * Processes pass-through push bodies. Each is filtered, skipped on MIUI devices, and checked
 * against a persistent store of seen messages; if new, it is shown as a notification through
 * PushUtil. One instance holds the application context and the push_message key-value store, so
 * duplicate detection lasts across calls.
 */
package com.elrara.libs.push;

import android.content.Context;

import com.elrara.libs.kvstorage.KvStorage;
import com.elrara.libs.kvstorage.StorageStrategy;
import com.elrara.libs.util.DevicePlatformInfo;
import com.obrabex.libs.common.util.SwitchLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PushMsgHandler {
	private static final String TAG = PushMsgHandler.class.getSimpleName();
	
	private static PushMsgHandler _instance = null;
	/**
	 * Synchronized so that concurrent callers create only one instance. Only the application
	 * context is kept, never the caller's own context.
	 */
	public static synchronized PushMsgHandler getInstance(Context context){
		if(_instance == null){
			_instance = new PushMsgHandler(context.getApplicationContext());
		}
		return _instance;
	}
	
	private Context _context = null;
	private KvStorage _messageStorage = null;
	private PushMsgHandler(Context context){
		_context = context.getApplicationContext();
		StorageStrategy strategy = new StorageStrategy();
        strategy.setCapacity(500);
        strategy.setLruThreshold(100);

        _messageStorage = new KvStorage(_context, "push_message", strategy);
	}
	
	public void handleMessage(String textMsg) {
		
		PushMsg pushMsg = PushMsgFilter.filterMsg(_context, textMsg);
		
    	if (pushMsg == null) {
    		SwitchLogger.d(TAG, "message no for me,ignore it");
		}else if (DevicePlatformInfo.getInstance().isMIUI(_context)) {
			SwitchLogger.d(TAG, "message no for device platform,ignore it");
		}else {
			handle(textMsg, pushMsg);
		}
	}
	
	//步骤处理入口
	private void handle(String textMsg, PushMsg pushMsg){
		boolean isNewMsg = saveMessageIfNew(textMsg, pushMsg.getMsgTime());
		if(!isNewMsg){
			SwitchLogger.d(TAG, "message repeat,ignore it");
			return ;
		}
		notify(_context, pushMsg);
	}
	
	private boolean saveMessageIfNew(String textMsg, long msgTime){
		String messageId = "";
		try{
			messageId = hashMessage(textMsg);
			SwitchLogger.d(TAG, "hash message id:" + messageId);
		}catch(NoSuchAlgorithmException e){
			SwitchLogger.w(TAG, "message hash fail,use msg time");
			messageId = String.valueOf(msgTime);
		}
		// The key is the MD5 hex of the whole body, or the message time as a string if MD5 is
		// unavailable; the stored value is the message time. A message is new when its key is
		// unseen or the stored time is more than 86400 below the incoming time. Example: stored
		// 1000 and incoming 90000 gives 1000 < 3600, so it is stored again and shown. The same
		// body resent with time 1000 counts as a duplicate.
		String lastValidTime = _messageStorage.get(messageId);
		if(lastValidTime == null || Long.valueOf(lastValidTime) < (msgTime-24*3600)){
			_messageStorage.set(messageId, String.valueOf(msgTime));
			return true;
		}
		return false;
	}

	private void notify(Context context, PushMsg pushMsg){
		PushUtil.handlePushMessage(context,pushMsg);
	}
	
	private static String hashMessage(String textMsg) throws NoSuchAlgorithmException{
        // Each byte becomes two lowercase hex digits, with a leading zero for values under 16,
        // giving a 32-character key.
        MessageDigest md5Digest = MessageDigest.getInstance("MD5");
        byte[] digest = md5Digest.digest(textMsg.getBytes());
        StringBuilder sb = new StringBuilder();
        for(byte b : digest){
            int v = 0xFF & b;
            if(v < 16){
                sb.append("0");
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }
}
