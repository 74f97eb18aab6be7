/*
 * An LruCache from string keys to integer values whose size is counted in key characters, so
 * maxSize caps the total length of stored keys and not the number of entries.
 */
package org.obvabex.common.utils;

import android.util.LruCache;

public class AssetVersionCodeCache extends LruCache<String, Integer> {

    public AssetVersionCodeCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public int sizeOf(String key, Integer value) {
        // With maxSize 10, keys of 4 and 7 characters total 11, so the least recently used entry
        // is evicted.
        return key.length();
    }

    @Override
    public void entryRemoved(boolean evicted, String key, Integer oldValue,
            Integer newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }
}
