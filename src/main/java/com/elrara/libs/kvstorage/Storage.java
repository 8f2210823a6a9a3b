/*
 * Provides a key-value store over one private SharedPreferences file, where each key maps to the
 * JSON string of a MetaData record. Reads go through MetaData.createFromJson, and writes go
 * through getDataMsg followed by a synchronous commit. set keeps a key's first creation time
 * across overwrites. Touch times decide which entries deleteLruKey evicts first.
 */
package com.elrara.libs.kvstorage;

import android.content.Context;
import android.content.SharedPreferences;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The dbName selects the preferences file, so it must differ from the names of other used dbs.
 */
class Storage{
    private static final String LOG_TAG = Storage.class.getSimpleName();

    private SharedPreferences _sharePreferences;
    public Storage(final Context context, String dbName)
    {
        // For example, dbName "user" opens the preferences file "kv_user".
        String sharedPrefName = "kv_"+dbName;
        _sharePreferences = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
    }

    /**
     * Returns false when the key is absent or its stored string cannot be parsed. Otherwise it
     * rewrites the whole record with the touch time set to now.
     */
    public boolean updateTouchTime(String key)
    {
        boolean result = false;
        MetaData metaData = read(key);
        if(null == metaData)
        {
            result = false;
        }else
        {
            metaData.setTouchTime(System.currentTimeMillis());
            write(metaData);
            result = true;
        }
        return result;
    }

    private void write(MetaData metaData)
    {

        SharedPreferences.Editor editor = _sharePreferences.edit();

        String msg = metaData.getDataMsg();
        // A null message means serialisation failed, so nothing is written and any earlier value
        // for the key stays.
        if(null == msg)
        {
            log(LOG_TAG, "write fail with null msg");
        }else
        {
            editor.putString(metaData.getKey(), msg).commit();
        }

    }

    private MetaData read(String key)
    {
        MetaData metaData = null;

        // An absent key reads as "", which is treated as missing; an unparseable string also
        // yields null.
        String msg = _sharePreferences.getString(key, "");
        if(null != msg && msg.length() > 0)
        {
            metaData = MetaData.createFromJson(key, msg);
        }

        return metaData;
    }

    // write the key-value
    public boolean set(MetaData md)
    {
        // The old record is read only to carry over its creation time. A new key ends up with
        // update, touch and creation times all equal to now.
        MetaData metaData = read(md.getKey());
        long currentTime = System.currentTimeMillis();
        md.setUpdateTime(currentTime);
        md.setTouchTime(currentTime);
        md.setCreateTime(currentTime);
        if(null != metaData && metaData.exist())
        {
            md.setCreateTime(metaData.getCreateTime());
        }
        write(md);
        return true;
    }
    public MetaData get(String key)
    {
        // Never returns null: a missing or unreadable key gives a key-only MetaData whose exist()
        // is false.
        MetaData md = read(key);
        if(null == md)
        {
            md = new MetaData(key);
        }
        return md;
    }

    public boolean delete(String key)
    {
        SharedPreferences.Editor editor = _sharePreferences.edit();
        editor.remove(key);
        editor.commit();
        return true;
    }

    public boolean delete(String[] keys)
    {
        SharedPreferences.Editor editor = _sharePreferences.edit();
        for(String key : keys)
        {
            editor.remove(key);
        }
        // A single commit applies all the removals together.
        editor.commit();
        return true;
    }

    public void deleteAll()
    {
        SharedPreferences.Editor editor = _sharePreferences.edit();
        editor.clear();
        editor.commit();
    }

    public int getDbSize()
    {
        // Counts every entry in the file, including any that would fail to parse.
        return _sharePreferences.getAll().size();
    }

    public void deleteLruKey(int num)
    {
        log(LOG_TAG, "deleteLruKey with num="+num);

        if(num <= 0)
        {
            return;
        }

        List<MetaData> dataList = new ArrayList<MetaData>();

        Map<String, String> map = (Map<String, String>)_sharePreferences.getAll();
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            // Entries that fail to parse are skipped, so they are never chosen individually for
            // eviction.
            MetaData metaData = MetaData.createFromJson(entry.getKey(), entry.getValue());
            if(null == metaData)
            {
                continue;
            }
            dataList.add(metaData);
        }

        // When num covers every parsed record, the whole file is cleared, unparseable entries
        // included; for example, 3 parsed records and num 3 empty the store.
        if(dataList.size() <= num)
        {
            log(LOG_TAG, "deleteLruKey with num="+num+",list size = "+dataList.size());
            deleteAll();
            return;
        }

        // oldest touch time first
        Collections.sort(dataList, new Comparator<MetaData>()
        {
            public int compare(MetaData lhs, MetaData rhs)
            {
                // Sorts by ascending touch time, so index 0 is the least recently touched. With
                // touch times 50, 10 and 30 and num 2, the keys touched at 10 and 30 are removed.
                return lhs.getTouchTime()>rhs.getTouchTime() ? 1 : (lhs.getTouchTime()==rhs.getTouchTime()? 0 : -1);
            }
        });

        SwitchLogger.d(LOG_TAG, "delete num:="+num);

        String[] deleteArray = new String[num];
        for(int i=0; i<num; ++i)
        {
            deleteArray[i] = dataList.get(i).getKey();
        }

        delete(deleteArray);
    }

    private void log(String tag, String msg){
    }

}
