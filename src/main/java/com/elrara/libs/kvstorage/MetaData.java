/*
 * Holds one key-value record with an expiry and last-touch, update and creation times, and
 * converts it to and from a compact JSON string for storage. getDataMsg writes the value and
 * timestamps under short field names. createFromJson rebuilds a record from that string plus a
 * separately supplied key, because the key itself is not part of the JSON. Both return null
 * instead of throwing when the JSON work fails.
 */
package com.elrara.libs.kvstorage;

import org.json.JSONException;
import org.json.JSONObject;

class MetaData{
    private static final String LOG_TAG = MetaData.class.getSimpleName();

    private String _key = null;
    private String _value = null;
    /**
     * Stays -1 unless set by the three-argument constructor; nothing in this class interprets it.
     */
    private long _expire = -1;
    /**
     * All three times default to construction time until a setter or a parsed record replaces
     * them.
     */
    private long _touchTime = System.currentTimeMillis();
    private long _updateTime = System.currentTimeMillis();
    private long _createTime = System.currentTimeMillis();
    /**
     * True for records built with a value, including those read back from JSON. The key-only
     * constructor leaves it false to stand for an absent entry.
     */
    private boolean _exist = false;

    public MetaData(String key){
        _key = key;
    }


    public MetaData(String key, String value, long expire){
        _key = key;
        _value = value;
        _expire = expire;
        _exist = true;
    }



    /**
     * Returns null when msg is not valid JSON or lacks any of the five fields, for example a
     * string without "ct".
     */
    public static MetaData createFromJson(String key, String msg)
    {
        MetaData metaData = null;
        try{
            metaData = parseMsgToData(key, msg);
        }catch(JSONException e)
        {
            Log(LOG_TAG, "createFromJson with parse exception");
            e.printStackTrace();
        }
        return metaData;
    }

    public String getKey(){
        return _key;
    }
    public String getValue(){
        return _value;
    }
    public long getExpire(){
        return _expire;
    }
    public long getTouchTime(){
        return _touchTime;
    }
    public long getUpdateTime(){
        return _updateTime;
    }
    public long getCreateTime(){
        return _createTime;
    }
    public boolean exist(){
        return _exist;
    }

    public String getDataMsg()
    {
        String msg = null;
        try{
            msg = parseDataToMsg(this);
        }catch(JSONException e){
            Log(LOG_TAG, "getDataMsg with parse exception");
            e.printStackTrace();
        }
        return msg;
    }

    public void setUpdateTime(long updateTime)
    {
        _updateTime = updateTime;
    }
    public void setCreateTime(long createTime)
    {
        _createTime = createTime;
    }
    public void setTouchTime(long touchTime)
    {
        _touchTime = touchTime;
    }

    static private void Log(String tag, String msg){
    }

    private static String parseDataToMsg(MetaData metaData)throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("v", metaData.getValue());
        json.put("ep", metaData.getExpire());
        json.put("tt", metaData.getTouchTime());
        json.put("ut", metaData.getUpdateTime());
        json.put("ct", metaData.getCreateTime());
        return json.toString();
    }

    private static MetaData parseMsgToData(String key, String msg)throws JSONException
    {
        JSONObject json = new JSONObject(msg);
        // getString and getLong throw JSONException on a missing or ill-typed field, which
        // createFromJson turns into a null result.
        String value = json.getString("v");
        long expire = json.getLong("ep");
        long touchTime = json.getLong("tt");
        long updateTime = json.getLong("ut");
        long createTime = json.getLong("ct");

        // Uses the three-argument constructor so exist() is true, then replaces its default
        // timestamps with the stored ones.
        MetaData metaData = new MetaData(key, value, expire);
        metaData.setTouchTime(touchTime);
        metaData.setUpdateTime(updateTime);
        metaData.setCreateTime(createTime);
        return metaData;
    }

}
