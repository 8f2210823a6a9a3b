/*
 * Holds one push message decoded from a JSON body; the filter, the notification builder and the
 * click intent all read it. The JSON constructor requires type, text, ticker, title and time, and
 * treats link as optional. The comma-separated version and channel strings become sets that limit
 * which installs accept the message.
 */
package com.elrara.libs.push;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsg {
	private int type = 0;
	private String title = "";
	private String text = "";
	private String ticker = "";
	private String link = "";
	
	private String groupId = "";
	private String senderId = "";			//发送方id(可能不存在)
	private int groupNum = 0;				//圈子号
	private long msgTime = 0;

	private HashSet<String> versionSet = null;
	private HashSet<String> channelSet = null;
	
	
	public PushMsg(){
		
	}
	
	/**
	 * A missing required key or a wrong value type throws JSONException, and callers treat the
	 * message as unusable.
	 */
	public PushMsg(JSONObject json) throws JSONException{
		this.type = json.getInt("type");
		this.text = json.getString("text");
		this.ticker = json.getString("ticker");
		this.title = json.getString("title");
		this.msgTime = json.getLong("time");
		if(json.has("link")){
			this.link = json.getString("link");
		}else{
			this.link = "";
		}
		
		versionSet = parseSet(json, "version");
		channelSet = parseSet(json, "channel");
	}
	
	/**
	 * Returns null when the key is absent or empty; the getters turn that into an empty set,
	 * meaning no restriction. Example: "1.0,1.1" gives {"1.0", "1.1"}. Items are not trimmed, so
	 * "1.0, 1.1" yields " 1.1" with a leading space.
	 */
	private HashSet<String> parseSet(JSONObject json, String name) throws JSONException{
	    HashSet<String> set = null;
	    String data = json.optString(name);
	    if (data == null || "".equals(data)) {
	    	return null;
	    }
	    set = new HashSet<String>();
	    String[] datas = data.split(",");
	    if (datas == null || datas.length <= 0) {
			return set;
		}
	    for (String str : datas) {
			set.add(str);
		}
		return set;
	}

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTicker() {
        return ticker;
    }

    public String getLink() {
        return link;
    }
    
    /**
     * Replaces null with an empty set on first access, so callers can test size and contains
     * without a null check. getChannelSet below does the same.
     */
    public HashSet<String> getVersionSet() {
    	if (versionSet == null) {
			versionSet = new HashSet<String>();
		}
		return versionSet;
	}
	
    public HashSet<String> getChannelSet() {
    	if (channelSet == null) {
			channelSet = new HashSet<String>();
		}
		return channelSet;
	}
    public long getMsgTime() {
    	return msgTime;
    }	

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The notification's text.
     */
    public void setContent(String content) {
        this.text = content;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    /**
     * The link opened when the notification is tapped.
     */
    public void setUrl(String url) {
        this.link = url;
    }
}
