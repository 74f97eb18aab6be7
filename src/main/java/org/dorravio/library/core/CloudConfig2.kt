/*
 * Serves configuration strings by key from an in-memory LRU cache, falling back to the database
 * and then to each provider's prefs, and remembers keys found nowhere so later reads return the
 * caller's default without another lookup. getInt, getDouble and getLong parse what getString
 * returns and fall back to the default on any parse error. A second path loads whole .prop
 * resources into Properties objects cached by file name, and remembers names that failed to load.
 * Every successful read is counted by one of two EventBatcher handlers on the main looper, which
 * pass per-key counts to CloudBridge. applyUpdates and mergeUpdates push new values in and clear
 * the missing mark, so the next read looks the key up again.
 */
package org.dorravio.library.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.LruCache
import java.io.InputStream
import java.io.InputStreamReader
import java.util.HashSet
import java.util.Properties
import org.dorravio.library.store.CacheDatabaseManager as DatabaseManager
import org.dorravio.library.storage.PrefsStore
import org.dorravio.library.storage.StorageHelper
import org.obvabex.common.impl.BaseXalContext

/**
 * Caches are plain collections shared by every caller; only missingKeys is guarded by a lock here.
 */
internal object CloudConfig2 {

    /**
     * 单个属性与字符串属性的值
     */
    internal val cache = LruCache<String, String>(500)

    /**
     * .prop文件缓存
     */
    internal val propertiesCache = PropertiesCache()

    /**
     * 无该属性
     */
    private val missingKeys = HashSet<String>()

    /**
     * 无该配置文件
     */
    internal val missingPropFiles = HashSet<String>()

    /**
     * Copies every stored record into the cache. A null result leaves the cache unchanged, and
     * more than 500 records evict the earliest ones put, because each entry counts as one.
     */
    fun preloadCache() {
        val cacheRecords = DatabaseManager.queryRecords()
        if (cacheRecords != null) {
            for (record in cacheRecords) {
                cache.put(record.key, record.value)
            }
        }
    }

    /**
     * Counts getString hits per key and hands the counts to CloudBridge.sendCounters.
     */
    private val primaryFlush = PrimaryFlushTask()

    internal class PrimaryFlushTask : EventBatcher() {
        override fun flush(values: HashMap<String, Int>) {
            CloudBridge.sendCounters(values)
        }
    }

    /**
     * Counts getPropString hits per .prop file name rather than per key.
     */
    private val secondaryFlush = SecondaryFlushTask()

    internal class SecondaryFlushTask : EventBatcher() {
        override fun flush(values: HashMap<String, Int>) {
            CloudBridge.sendCounterUpdates(values)
        }
    }

    /**
     * Returns the value from the first entry of StringTable.values whose prefs contain the key, so
     * earlier entries win when several hold it. Returns null when none holds it.
     */
    fun findInProviders(context: Context, key: String): String? {
        for (automatic in StringTable.values) {
            if (PrefsStore.containsKey(context, automatic, key)) {
                return PrefsStore.getStringFromPrefs(context, automatic, key)
            }
        }
        return null
    }

    /**
     * A missing key yields the default's own text, which parses back to the same number. A value
     * such as "12x" throws inside toInt and is swallowed, so defaultValue is returned.
     */
    fun getInt(key: String, defaultValue: Int): Int {
        var result = defaultValue
        try {
            val value = getString(key, defaultValue.toString())
            if (!TextUtils.isEmpty(value)) {
                result = value!!.toInt()
            }
        } catch (e: Exception) {
        }

        return result
    }

    fun getDouble(key: String, defaultValue: Double): Double {
        var result = defaultValue
        try {
            val value = getString(key, defaultValue.toString())
            if (value != null) result = value.toDouble()
        } catch (e: Exception) {
        }

        return result
    }

    /**
     * A value such as "3.5" fails toLong and falls back to defaultValue.
     */
    fun getLong(key: String, defaultValue: Long): Long {
        var result = defaultValue
        try {
            val value = getString(key, defaultValue.toString())
            if (value != null) {
                result = value.toLong()
            }
        } catch (e: Exception) {
        }

        return result
    }

    /**
     * A key marked missing returns defaultValue at once. Otherwise the cache is read, then
     * queryRemote, and a value found remotely is cached. Only found values are counted through
     * primaryFlush; a returned default is not counted.
     */
    fun getString(key: String, defaultValue: String?): String? {
        var result = defaultValue
        // The contains check runs under the same lock that queryRemote and the update methods use
        // when they add or remove marks.
        if (synchronized(missingKeys) { missingKeys.isEmpty() || !missingKeys.contains(key) }) {
            var value = cache.get(key)
            if (value == null) {
                value = queryRemote(key)
                if (value != null) {
                    cache.put(key, value)
                }
            }
            if (value != null) {
                result = value
                primaryFlush.enqueue(key)
            }
        }
        return result
    }

    /**
     * Looks in the database first, then in the providers. A key absent from both is marked
     * missing, and getString keeps returning defaults for it until applyUpdates or mergeUpdates
     * clears the mark.
     */
    fun queryRemote(key: String): String? {
        val databaseValue = DatabaseManager.queryValue(key)
        if (databaseValue != null) {
            return databaseValue
        }
        // The !! throws a NullPointerException when no context is available.
        val context = BaseXalContext.getContext()!!
        val provideValue = findInProviders(context, key)
        if (provideValue != null) {
            return provideValue
        }
        synchronized(missingKeys) { missingKeys.add(key) }
        return null
    }

    /**
     * Returns defaultValue for an empty key, or for a name such as "a.properties" that does not
     * end in ".prop". A file that fails to load is recorded in missingPropFiles and is not loaded
     * again by this method. reloadProperties does not remove that record.
     */
    fun getPropString(propFile: String, key: String, defaultValue: String?): String? {
        var cloudString = defaultValue
        if (TextUtils.isEmpty(key)) {
            return cloudString
        }
        if (!propFile.endsWith(".prop")) {
            return cloudString
        }
        if (!missingPropFiles.contains(propFile)) {
            var properties = propertiesCache.get(propFile)
            if (properties == null) {
                properties = loadProperties(propFile)
                if (properties != null) {
                    propertiesCache.put(propFile, properties)
                }
            }
            if (properties != null) {
                secondaryFlush.enqueue(propFile)
                // A file that loaded but lacks the key still returns defaultValue, and the read is
                // still counted against the file.
                cloudString = properties.getProperty(key, defaultValue)
            } else {
                missingPropFiles.add(propFile)
            }
        }
        return cloudString
    }

    /**
     * Integer.parseInt rejects values such as " 7" or "7.0", which then fall back to defaultValue.
     */
    fun getPropInt(propFile: String, key: String, defaultValue: Int): Int = getPropString(propFile, key, defaultValue.toString())?.let {
        try {
            Integer.parseInt(it)
        } catch (e: NumberFormatException) {
            defaultValue
        }
    } ?: defaultValue

    /**
     * Same handling as getPropInt, but through Long.parseLong.
     */
    fun getPropLong(propFile: String, key: String, defaultValue: Long): Long = getPropString(propFile, key, defaultValue.toString())?.let {
        try {
            java.lang.Long.parseLong(it)
        } catch (e: NumberFormatException) {
            defaultValue
        }
    } ?: defaultValue

    /**
     * Returns null when the resource cannot be opened or when anything throws, including the !! on
     * a missing context. Callers treat null as a file that does not exist.
     */
    fun loadProperties(propFile: String): Properties? {
        val context = BaseXalContext.getContext()
        try {
            val inputStream: InputStream = StorageHelper.openResource(context!!, propFile) ?: return null
            val properties = Properties()
            // Properties are read as UTF-8; the stream is closed even when load throws.
            inputStream.use { properties.load(InputStreamReader(it, "utf8")) }
            return properties
        } catch (e: Exception) {
            return null
        }

    }

    /**
     * Only keys that the cache held before the loop are overwritten. Uncached keys are not
     * inserted, but their missing mark is still cleared, so the next getString looks them up in
     * the database and the providers.
     */
    fun applyUpdates(updates: Map<String, String>) {
        val oldCaches = cache.snapshot()
        for ((key, value) in updates) {
            if (oldCaches.containsKey(key)) {
                cache.put(key, value)
            }
            synchronized(missingKeys) { missingKeys.remove(key) }
        }
    }

    /**
     * Unlike applyUpdates, every key is put into the cache whether or not it was held before.
     */
    fun mergeUpdates(updates: Map<String, String>) {
        for ((key, value) in updates) {
            cache.put(key, value)
            synchronized(missingKeys) { missingKeys.remove(key) }
        }
    }

    /**
     * 重新加载.prop文件并更新缓存
     */
    fun reloadProperties(propFile: String) {
        // When loading fails, the cached Properties stay as they were.
        val properties = loadProperties(propFile)
        if (properties != null) {
            propertiesCache.put(propFile, properties)
        }
    }

    /**
     * Size is measured in property entries, not files, so 500 is a total entry budget. For
     * example, a file with 300 entries and another with 250 cannot both stay cached.
     */
    internal class PropertiesCache : LruCache<String, Properties>(500) {
        override fun sizeOf(key: String, value: Properties): Int {
            return value.size
        }
    }

    /**
     * Runs on the main looper, so queues is only touched inside handleMessage on that thread,
     * while enqueue may be called from any thread. flush receives the live map, which is cleared
     * as soon as it returns, so an implementation that needs the contents later must copy them.
     */
    abstract class EventBatcher : Handler(Looper.getMainLooper()) {

        companion object {
            private const val ACTION_ADD_ITEM = 1
            private const val ACTION_FLUSH = 2
            private const val FLUSH_LIMIT = 50

            /**
             * Five minutes, 300000 ms.
             */
            private val FLUSH_DELAY: Long = 5 * 60 * 1000L
        }

        private val queues = HashMap<String, Int>()

        abstract fun flush(values: HashMap<String, Int>)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            msg ?: return

            when (msg.what) {
                ACTION_ADD_ITEM -> {
                    val parameter = msg.obj as String

                    // Three enqueues of "a" leave queues["a"] at 3.
                    val current = queues[parameter]
                    queues[parameter] = if (current == null) {
                        1
                    } else (current + 1)

                    // The limit counts distinct items, not calls. Fifty different keys trigger an
                    // immediate flush, while repeated enqueues of one key only push the timer
                    // back.
                    if (queues.count() >= FLUSH_LIMIT) { // 满数量
                        // 移除未执行的任务
                        removeMessages(ACTION_FLUSH)
                        // Placing the flush at the front makes it run before any add messages
                        // still pending.
                        sendMessageAtFrontOfQueue(obtainMessage(ACTION_FLUSH))
                    } else {
                        // 移除未执行的任务，重置定时器
                        removeMessages(ACTION_FLUSH)
                        // Every add restarts the five-minute timer, so steady traffic below 50
                        // keys flushes only after five minutes pass with no add.
                        sendEmptyMessageDelayed(ACTION_FLUSH, FLUSH_DELAY)
                    }
                }

                ACTION_FLUSH -> {
                    // An empty map is never passed to flush.
                    if (!queues.isEmpty()) {
                        flush(queues)
                        queues.clear()
                    }
                }

                else -> {

                }
            }
        }

        fun enqueue(item: String) {
            sendMessage(obtainMessage(ACTION_ADD_ITEM, item))
        }
    }
}
