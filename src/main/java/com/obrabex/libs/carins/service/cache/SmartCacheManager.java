/*
 * A process-wide single instance that can wipe the smart-query answers it keeps in private shared
 * preferences.
 */
package com.obrabex.libs.carins.service.cache;

import android.content.Context;

/**
 * The cache of smart-query answers (cars recognised by plate), kept in the preferences
 * "smart_cache".
 */
public class SmartCacheManager {

    private static final SmartCacheManager instance = new SmartCacheManager();

    public static SmartCacheManager getInstance() {
        return instance;
    }

    public void clear(Context context) {
        // commit writes synchronously on the calling thread, so the cache is empty when this
        // returns.
        context.getSharedPreferences("smart_cache", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
