/*
 * Wraps a platform SharedPreferences file with an in-memory layer, so written values can be read
 * at once while the disk write happens later. Instances are shared per file name through a
 * weak-reference table. An editor records its changes and merges them into the memory cache on
 * commit or apply. It then writes them to the delegate either directly or on a single background
 * thread, and releases each flushed key from the cache. Reads look in the cache first and treat a
 * cached reference to the instance itself as a removal; they fall back to the delegate only when
 * neither a removal nor an unflushed clear hides the stored value.
 */
package org.obvabex.common.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class InnerSharedPref implements SharedPreferences {

    /**
     * A single thread, so queued apply tasks reach disk in the order they were submitted.
     */
    public static final Executor executor = Executors.newSingleThreadExecutor();

    public final Context context;
    public final String name;
    public final SharedPreferences delegate;
    /**
     * Maps each key to its latest unflushed value and to the number of commits or applies still
     * holding it; a value equal to this instance marks a removed key.
     */
    public final ConcurrentHashMap<String, MemoryCache> memoryCache = new ConcurrentHashMap<>(10);
    /**
     * True after a clear has been merged but not yet flushed; while it is set, reads ignore the
     * delegate.
     */
    public final AtomicBoolean cacheOnly = new AtomicBoolean(false);
    public final Object lock = new Object();

    /**
     * Keyed by name only, so a later call with another mode gets the existing instance for as long
     * as that instance is still strongly referenced elsewhere.
     */
    public static final HashMap<String, WeakReference<SharedPreferences>> sPrefsByName = new HashMap<>(5);

    public InnerSharedPref(Context context, String name, int mode) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        this.name = name;
        delegate = this.context.getSharedPreferences(this.name, mode);
    }

    /**
     * Each merge bumps the count and replaces the value; e.g. two applies on key a leave refCount
     * 2 holding the second value.
     */
    private synchronized void putCache(String key, Object obj) {
        if (memoryCache.containsKey(key)) {
            memoryCache.put(key, new MemoryCache(memoryCache.get(key).refCount + 1, obj));
        }
        else {
            memoryCache.put(key, new MemoryCache(1, obj));
        }
    }

    /**
     * Called once per key after its write reaches the delegate. At count 1 the entry goes, so
     * reads fall back to disk; otherwise the newer value stays cached with one fewer holder.
     */
    private synchronized void releaseCache(String key) {
        if (memoryCache.containsKey(key)) {
            if (memoryCache.get(key).refCount <= 1) {
                memoryCache.remove(key);
            }
            else {
                MemoryCache mc = memoryCache.get(key);
                memoryCache.put(key, new MemoryCache(mc.refCount - 1, mc.value));
            }
        }
    }

    @Nullable
    private synchronized Object getCache(String key) {
        if (memoryCache.containsKey(key)) {
            MemoryCache mc = memoryCache.get(key);
            return (mc != null) ? mc.value : null;
        }
        else {
            return null;
        }
    }

    private synchronized Map<String, Object> snapshotCache() {
        ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>(memoryCache.size());
        for (Map.Entry<String, MemoryCache> entry : memoryCache.entrySet()) {
            map.put(entry.getKey(), entry.getValue().value);
        }

        return map;
    }

    private synchronized void clearCache() {
        if (!memoryCache.isEmpty()) {
            memoryCache.clear();
        }
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return getSharedPreferences(context, name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        if (context == null || TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("getSharedPreferences context | name can not be null");
        }

        Context appContext = context.getApplicationContext();
        final Context ctx = appContext != null ? appContext : context;
        // Holding the table lock makes lookup and creation one step, so two callers with the same
        // name get one instance.
        synchronized (sPrefsByName) {
            SharedPreferences sp = null;
            WeakReference<SharedPreferences> wp = sPrefsByName.get(name);
            if (wp != null) {
                sp = wp.get();
            }

            // Also covers an entry whose instance was collected, replacing it with a fresh one.
            if (sp == null) {
                sp = new InnerSharedPref(ctx, name, mode);
                sPrefsByName.put(name, new WeakReference<>(sp));
            }

            return sp;
        }
    }

    @Override
    public Map<String, ?> getAll() {
        if (cacheOnly.get()) {
            return dropRemoved(snapshotCache());
        }
        else {
            // Cached values are laid over the delegate's, so unflushed writes win, and removal
            // markers replace stored values before they are dropped.
            Map<String, Object> map = new ConcurrentHashMap<>(delegate.getAll());
            map.putAll(snapshotCache());
            return dropRemoved(map);
        }
    }

    // Keys marked as removed carry this instance as their cached value
    private Map<String, Object> dropRemoved(Map<String, Object> map) {
        Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() == this) {
                iterator.remove();
            }
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private <T> T getCachedOrDefault(String key, T defValue) {
        Object mc = getCache(key);
        // Returns null only when the cache has no entry to offer; the caller then asks the
        // delegate.
        if (this.equals(mc)) {
            // Already deleted
            return defValue;
        }
        else if (cacheOnly.get() && mc == null) {
            // cleared and not cached since, return default value
            return defValue;
        }

        return (T) mc;
    }

    // True when a removal marker or an unflushed clear hides the stored value of the key.
    private boolean hidesDelegate(String key) {
        Object mc = getCache(key);
        return this.equals(mc) || (cacheOnly.get() && mc == null);
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        // defValue may itself be null, so a null here is ambiguous. hidesDelegate tells a removed
        // or cleared key, which must return null, apart from a cache miss.
        String cache = getCachedOrDefault(key, defValue);
        return (cache != null || hidesDelegate(key)) ? cache : delegate.getString(key, defValue);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValue) {
        Set<String> cache = getCachedOrDefault(key, defValue);
        return (cache != null || hidesDelegate(key)) ? cache : delegate.getStringSet(key, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        // The boxed default is never null, so a removed or cleared key returns defValue here
        // without the hidesDelegate check; e.g. after remove of n, getInt(n, 7) returns 7 even
        // while disk still holds 3.
        Integer cache = getCachedOrDefault(key, defValue);
        return (cache != null) ? cache : delegate.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        Long cache = getCachedOrDefault(key, defValue);
        return (cache != null) ? cache : delegate.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        Float cache = getCachedOrDefault(key, defValue);
        return (cache != null) ? cache : delegate.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        Boolean cache = getCachedOrDefault(key, defValue);
        return (cache != null) ? cache : delegate.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        // A cached key is present unless its value is the removal marker.
        if (memoryCache.containsKey(key)) {
            // already removed
            return getCache(key) != this;
        }

        // With no cache entry, the key counts as absent during an unflushed clear; otherwise the
        // delegate decides.
        return cacheOnly.get() ? memoryCache.containsKey(key) : memoryCache.containsKey(key) || delegate.contains(key);
    }

    @Override
    public Editor edit() {
        return new EditorImpl();
    }

    /**
     * Listeners hang on the delegate, so they hear a change only when its write is flushed there,
     * not when the cache is updated.
     */
    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public final class EditorImpl implements Editor {
        /**
         * Holds changes staged since the last commit or apply; a removal of a key not put in this
         * editor is recorded as the outer instance.
         */
        public final Map<String, Object> pendingChanges = new HashMap<>();
        public boolean cleared = false;
        /**
         * Each put, remove and clear is also staged on this delegate editor. commit writes it
         * directly; the apply task writes it after restaging the current cached values.
         */
        public SharedPreferences.Editor editor = delegate.edit();

        private EditorImpl() {
        }

        @Override
        public synchronized Editor putString(String key, @Nullable String value) {
            pendingChanges.put(key, value);
            editor.putString(key, value);
            return this;
        }

        @Override
        public synchronized Editor putStringSet(String key, @Nullable Set<String> values) {
            pendingChanges.put(key, values);
            editor.putStringSet(key, values);
            return this;
        }

        @Override
        public synchronized Editor putInt(String key, int value) {
            pendingChanges.put(key, value);
            editor.putInt(key, value);
            return this;
        }

        @Override
        public synchronized Editor putLong(String key, long value) {
            pendingChanges.put(key, value);
            editor.putLong(key, value);
            return this;
        }

        @Override
        public synchronized Editor putFloat(String key, float value) {
            pendingChanges.put(key, value);
            editor.putFloat(key, value);
            return this;
        }

        @Override
        public synchronized Editor putBoolean(String key, boolean value) {
            pendingChanges.put(key, value);
            editor.putBoolean(key, value);
            return this;
        }

        @Override
        public synchronized Editor remove(String key) {
            // Removing a key put earlier in this same editor only discards the pending put and
            // adds no marker, so the cache keeps whatever it held for that key before.
            if (pendingChanges.containsKey(key)) {
                pendingChanges.remove(key);
            }
            else {
                pendingChanges.put(key, InnerSharedPref.this);
            }

            editor.remove(key);
            return this;
        }

        @Override
        public synchronized Editor clear() {
            // Besides setting the flag, this drops earlier puts in this editor; puts made after
            // clear survive and are merged after the cache is emptied.
            cleared = true;
            pendingChanges.clear();
            editor.clear();
            return this;
        }

        @Override
        public synchronized boolean commit() {
            // Merging before the disk write makes the values visible to readers at once; the copy
            // lets the loop below release exactly the keys that were retained.
            final Map<String, Object> snapshot = new HashMap<>(pendingChanges);
            mergeIntoCache(snapshot);
            pendingChanges.clear();

            final boolean rtnVal = editor.commit();
            cleared = false;
            cacheOnly.set(false);

            // One release per retained key balances the merge; if another editor retained the same
            // key meanwhile, its value stays cached.
            for (String key : snapshot.keySet()) {
                releaseKey(InnerSharedPref.this, key);
            }
            return rtnVal;
        }

        @Override
        public synchronized void apply() {
            final Map<String, Object> snapshot = new HashMap<>(pendingChanges);
            mergeIntoCache(snapshot);
            pendingChanges.clear();

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    for (Map.Entry<String, Object> entry : snapshot.entrySet()) {
                        String key = entry.getKey();
                        // Writes the value cached now, not the snapshot's, so a newer apply on the
                        // same key that merged meanwhile is written instead. A null means the key
                        // is no longer cached, and it is skipped.
                        Object mc = getCachedValue(InnerSharedPref.this, key);
                        if (mc == null) {
                            continue;
                        }

                        if (mc instanceof String) {
                            editor.putString(key, (String) mc);
                        }
                        else if (mc instanceof Integer) {
                            editor.putInt(key, (int) mc);
                        }
                        else if (mc instanceof Boolean) {
                            editor.putBoolean(key, (boolean) mc);
                        }
                        else if (mc instanceof Float) {
                            editor.putFloat(key, (float) mc);
                        }
                        else if (mc instanceof Long) {
                            editor.putLong(key, (long) mc);
                        }
                        else if (mc instanceof Set) {
                            editor.putStringSet(key, (Set<String>) mc);
                        }
                        else if (mc instanceof InnerSharedPref) {
                            editor.remove(key);
                        }
                    }
                    // The write here is synchronous, so the keys below are released only after the
                    // delegate holds the values, and a released key then reads the flushed value
                    // from the delegate.
                    editor.commit();
                    cacheOnly.set(false);
                    for (String key : snapshot.keySet()) {
                        releaseKey(InnerSharedPref.this, key);
                    }
                }
            };

            getExecutor().execute(task);
        }

        private void mergeIntoCache(Map<String, Object> snapshot) {
            synchronized (getLock(InnerSharedPref.this)) {
                // A pending clear empties the whole cache, including other editors' unflushed
                // entries, and sets cacheOnly until a flush resets it.
                if (cleared) {
                    InnerSharedPref.this.clearCache();
                    cleared = false;
                    cacheOnly.set(true);
                }

                for (Map.Entry<String, Object> entry : snapshot.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    // Removal markers and null values both end up cached as the outer instance, so
                    // putting null reads back like a removal.
                    if (value != this && value != null) {
                        retainKey(InnerSharedPref.this, key, value);
                    }
                    else {
                        // Mark as deleted
                        retainKey(InnerSharedPref.this, key, InnerSharedPref.this);
                    }
                }
            }
        }
    }

    public static SharedPreferences getDelegate(InnerSharedPref sp) {
        return sp.delegate;
    }

    public static Executor getExecutor() {
        return executor;
    }

    public static void releaseKey(InnerSharedPref sp, String key) {
        sp.releaseCache(key);
    }

    public static void retainKey(InnerSharedPref sp, String key, Object obj) {
        sp.putCache(key, obj);
    }

    @Nullable
    public static Object getCachedValue(InnerSharedPref sp, String key) {
        return sp.getCache(key);
    }

    public static AtomicBoolean getCacheOnlyFlag(InnerSharedPref sp) {
        return sp.cacheOnly;
    }

    public static Object getLock(InnerSharedPref sp) {
        return sp.lock;
    }

    public static void clearMemoryCacheOf(InnerSharedPref sp) {
        sp.clearCache();
    }

    /**
     * putCache and releaseCache replace the entry rather than changing these fields.
     */
    public static class MemoryCache {
        public int refCount = 0;
        public Object value;

        public MemoryCache(int refCount, Object value) {
            this.refCount = refCount;
            this.value = value;
        }
    }
}
