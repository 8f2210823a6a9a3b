/*
 * Puts a capacity policy over Storage: get reads an entry and refreshes its touch time, and set
 * may evict the least recently touched entries before adding a new key. Storage does every read,
 * write and eviction; the strategy only supplies the capacity and how many keys to drop.
 */
package com.elrara.libs.kvstorage;

import android.content.Context;

/**
 * Public entry of the key-value store: String values kept in the preferences file "kv_<dbName>",
 * with the capacity and LRU eviction the StorageStrategy asks for.
 */
public class KvStorage {

    private Storage _storage;
    private StorageStrategy _strategy;

    public KvStorage(Context context, String dbName, StorageStrategy strategy) {
        _storage = new Storage(context, dbName);
        _strategy = strategy;
    }

    /**
     * Returns null when the key is absent. A hit refreshes the entry's touch time, so entries that
     * are read stay out of the LRU eviction longer.
     */
    public String get(String key) {
        MetaData metaData = _storage.get(key);
        if (!metaData.exist()) {
            return null;
        }
        _storage.updateTouchTime(key);
        return metaData.getValue();
    }

    /**
     * Entries never expire. Capacity -1 means unlimited; capacity 0 stores nothing and returns
     * false. When a new key would go beyond the capacity, the lruThreshold least recently touched
     * entries are deleted first. For example, capacity 500 and threshold 100: the 501st key drops
     * the 100 oldest and leaves 401. Overwriting an existing key evicts nothing.
     */
    public boolean set(String key, String value) {
        // Read on every call, so a strategy whose values change applies from the next write.
        int capacity = _strategy.getCapacity();
        if (capacity == 0) {
            return false;
        }
        if (capacity > 0 && !_storage.get(key).exist() && _storage.getDbSize() >= capacity) {
            // Eviction comes before the write, so the new key is never among the keys dropped.
            _storage.deleteLruKey(_strategy.getLruThreshold());
        }
        return _storage.set(new MetaData(key, value, -1));
    }
}
