/*
 * Key-value cache contract for response entries, each holding body bytes, validators and expiry
 * times.
 */
package com.peltevio.sdk.push.response;

import java.util.Collections;
import java.util.Map;

/**
 * @Description: 回调缓存
 */
public interface PushCache {
    Entry get(String key);

    void put(String key, Entry entry);

    void invalidate(String key, boolean fullExpire);

    void remove(String key);

    void clear();

    void initialize();

    /**
     * Data and metadata for an entry returned by the cache.
     */
    class Entry {
        public byte[] data;
        public String etag;
        public long serverDate;
        public long lastModified;
        public long ttl;
        public long softTtl;
        /**
         * Defaults to an immutable empty map; assign a new map instead of adding to it.
         */
        public Map<String, String> responseHeaders = Collections.emptyMap();
        /**
         * ttl and softTtl are compared with System.currentTimeMillis, so they hold absolute epoch
         * milliseconds, not durations.
         */
        public boolean isExpired() { return this.ttl < System.currentTimeMillis(); }
        public boolean refreshNeeded() { return this.softTtl < System.currentTimeMillis(); }
    }

}
