/*
 * Connects the cloud configuration library to the host's shared context, listener registries and
 * cross-process broadcasts. init runs once: it installs file and prop-file resolvers and a remote
 * config provider, then finishes on a background executor by loading cached properties,
 * registering receivers and finally setting enabled. Until enabled is true, the getString, getInt,
 * getLong and getDouble reads return their defaults and sendSyncEvent, sendWakeup and
 * sendPropEvent do nothing. The persistent process keeps module names and a SyncHandler, while
 * other processes forward their sync requests and module registrations to it. Listener maps, key
 * sets and lookup caches are shared across threads and each one is guarded by its own lock.
 */
package org.dorravio.library.core

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import android.text.TextUtils
import androidx.core.content.ContextCompat
import java.io.File
import java.io.InputStream
import java.lang.reflect.InvocationTargetException
import java.util.Locale
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.CRC32
import org.teltabex.xut.TeltabexUserTagSDK
import org.dorravio.library.AbstractCloudConfig
import org.dorravio.library.Cloud
import org.dorravio.library.CloudService
import org.dorravio.library.store.CacheDatabaseManager
import org.dorravio.library.storage.StorageHelper
import org.dorravio.library.cache.model.CacheEntry
import org.bridevo.propreader.PropReader
import org.bridevo.sharedpref.SharedPref
import org.obvabex.common.XalContext
import org.obvabex.common.env.LibrarySupply
import org.obvabex.common.impl.BaseXalContext
import org.obvabex.common.impl.WrapperXalContext
import org.obvabex.common.utils.FileUtil

@SuppressLint("StaticFieldLeak")
object CloudBridge {
    /**
     * Listener sets keyed by module name, with "_ANY" holding listeners that receive every module;
     * each set drops duplicates of the same listener.
     */
    private val attributeListeners = HashMap<String, HashSet<Cloud.CloudAttributeUpdateListener>>()
    private val fileListeners = HashMap<String, HashSet<Cloud.CloudFileUpdatedListener>>()
    private val initialized = AtomicBoolean(false)
    @JvmStatic
    val allowedKeys = HashSet<String>()
    private val statisticsFileNames = HashSet<String>()
    private val moduleNames = HashSet<String>()
    @JvmStatic
    var config: AbstractCloudConfig? = null
        private set
    @JvmStatic
    internal var handler: SyncHandler? = null
    /**
     * The queue is unbounded, so it never fills, and the pool never grows past its 3 core threads;
     * later tasks wait in the queue.
     */
    private val executor = ThreadPoolExecutor(3, 5, 1000, TimeUnit.SECONDS,
            object: LinkedBlockingQueue<Runnable>() {
    })
    private val enabled = AtomicBoolean(false)
    /**
     * Caches isAllowedKey results, false ones included, for the life of the process.
     */
    private val flagCache = HashMap<String, Boolean>()
    private val fileNameFlagCache = HashMap<String, Boolean>()
    /**
     * Written only through isEnabledFlag and setEnabled; it is separate from enabled, which is
     * what gates the reads.
     */
    private var enabledFlag = true
    private var debugFlag = true

    // keys that are always allowed, regardless of the sample bucket
    init {
        allowedKeys.addAll(listOf("AUTO_DAY_COUNT", "CG7HEAM"))
        allowedKeys.addAll(listOf("WGOeg2A", "Wgu9nR", "ihqfO3", "LG2guWx", "CPBVvKl", "APjWHYj",
                "3cbKBw", "wPpvxIm", "XG9OKIh", "8aYUSZr", "XPNQejK", "caYPss0", "aw9XCf", "SHydqhN", "2anOAPB",
                "bHzmUqD", "2PKv7ru", "1Gg3wIJ", "AGVgzg7", "U1269J", "oaLy8aX"))
    }

    @JvmStatic
    fun init(config: AbstractCloudConfig?) {
        // Only the first call does anything; later calls return at once, even with a different
        // config.
        if (!initialized.compareAndSet(false, true)) return
        CloudBridge.config = config

        val isPersProc = BaseXalContext.isPersistProcess()
        if (!isPersProc) CloudService.init()
        FileUtil.setFileOperatorImpl(LatestFileOpener)
        PropReader.setFileSelector(PropFileSelector)

        // set remote config provider
        LibrarySupply.setRemoteConfigProvider(object: LibrarySupply.RemoteConfigProvider {
            override fun registerCloudAttributeModules(modules: Array<String>?) {
                if (modules != null) registerModules(*modules)
            }
            override fun registerCloudAttributeUpdateListener(listener: XalContext.CloudAttributeUpdateListener?, vararg modules: String) {
                Cloud.registerAttributeUpdateListener(AttributeListenerAdapter(listener), *modules)
            }
            override fun registerCloudFileUpdateListener(listener: XalContext.CloudFileUpdateListener?, vararg fileNames: String) {
                Cloud.registerFileUpdateListener(FileListenerAdapter(listener), *fileNames)
            }
            override fun getCloudPropFileAttribute(fileName: String, key: String, defaultValue: String?): String? = Cloud.getPropStringValue(fileName, key, defaultValue)
            override fun getRemoteConfig(key: String, defaultValue: String?): String? = Cloud.getString(key, defaultValue)
        })

        AppForegroundObserver.register(BaseXalContext.getApplicationContext())
        CacheDatabaseManager.initialize()

        // execute post jobs
        executor.execute {
            CloudConfig2.preloadCache()
            val modules = CacheDatabaseManager.queryNames()
            // Reloads the properties for each module name stored in the cache database, so reads
            // see the stored values once enabled is set.
            for (moduleName in modules) CloudConfig2.reloadProperties(moduleName)

            val context = BaseXalContext.getContext()
            SharedPref.install(context)

            if (isPersProc) {
                SyncJobScheduler.init()

                // handler must be assigned before SyncReceiver is built below, which takes it, and
                // before sendSyncEvent is used in this process.
                handler = SyncHandler.getCH()
                registerModules("x_neptune", "core", "g_xal_cc", "main", "ads")
                WrapperXalContext.registerAlexStatusCollector(StatusCollector())
                
                registerNetworkCallback()

                // The persistent process also listens for the action sendSyncEvent broadcasts from
                // other processes, along with the actions used by sendCounters,
                // sendCounterUpdates, sendWakeup and sendPropEvent.
                val intFilter = IntentFilter("wRDhZyiUIWAU")
                intFilter.addAction("xjLvtraZDetyskOqlM")
                intFilter.addAction("CNUTAlAywkmRXmkCEhHgyptswZoKnuQVaED")
                intFilter.addAction("cKZApJtmtCiEnsRbcwawZKj")
                intFilter.addAction("PZqJxGYvLAWgixwx")
                intFilter.addAction(TeltabexUserTagSDK.ACTION_UPDATE_TAG_TELTABEX_USER_TAG)
                // Any failure to register is ignored, and setup continues without that receiver.
                try {
                    ContextCompat.registerReceiver(context, SyncReceiver(handler!!), intFilter,
                            ContextCompat.RECEIVER_NOT_EXPORTED)
                } catch (ignored: Exception)
                { }
            }

            // Every process listens for the actions sent by broadcastModules and sendFileEvent.
            val intentFilter = IntentFilter("Y.FkkLOPodgMeqNsO")
            intentFilter.addAction("WSUOjGZErZTZGUS.KfUF")
            try {
                ContextCompat.registerReceiver(context, SyncActionReceiver(), intentFilter,
                        ContextCompat.RECEIVER_NOT_EXPORTED)
            } catch (ignored: Exception) {

            }

            enabled.set(true)
        }
    }

    @JvmStatic
    fun sendSyncEvent(reason: SyncReason) {
        if (!enabled.get()) return
        if (BaseXalContext.isPersistProcess()) {
            // Dropping any pending message first makes the requests debounced: several events
            // within 5 seconds end up as one sync, carried out 5 seconds after the last event and
            // with its reason.
            handler!!.removeMessages(1)
            handler!!.sendMessageDelayed(handler!!.obtainMessage(1,
                    reason), 5000)
        } else {
            // Other processes hand the request to the persistent process through a package-scoped
            // broadcast that carries the reason under "ef".
            val intent = Intent("CNUTAlAywkmRXmkCEhHgyptswZoKnuQVaED")
            intent.putExtra("ef", reason)
            BaseXalContext.getContext().apply {
                intent.setPackage(packageName)
                sendBroadcast(intent)
            }
        }
    }

    @JvmStatic
    fun registerAttributeListener(listener: Cloud.CloudAttributeUpdateListener, modules: Array<out String>) {
        var modules = modules
        // An empty module list registers the listener under "_ANY", which dispatchAttributeUpdate
        // calls for every module.
        if (modules.isEmpty()) modules = arrayOf("_ANY")
        for (module in modules) {
            if (TextUtils.isEmpty(module)) continue
            synchronized(attributeListeners) {
                attributeListeners.getOrPut(module) {
                    HashSet()
                }.add(listener)
            }
        }
    }

    @JvmStatic
    fun dispatchAttributeUpdate(module: String, updatedAttributes: Map<String, String>) {
        // Listeners run while the lock is held, so a registration from another thread waits until
        // dispatch finishes. A listener registered under both the module and "_ANY" is called
        // twice.
        synchronized(attributeListeners) {
            attributeListeners[module]?.apply {
                for (listener in this) listener.onAttributeUpdate(module, updatedAttributes)
            }
            attributeListeners["_ANY"]?.apply {
                for (listener in this) listener.onAttributeUpdate(module, updatedAttributes)
            }
        }
    }

    @JvmStatic
    fun dispatchFileUpdate(fileName: String) {
        synchronized(fileListeners) {
            fileListeners[fileName]?.apply {
                for (listener in this) listener.onCloudFileUpdated(fileName)
            }
            fileListeners["_ANY"]?.apply {
                for (listener in this) listener.onCloudFileUpdated(fileName)
            }
        }
    }

    @JvmStatic
    fun registerFileListener(listener: Cloud.CloudFileUpdatedListener, fileNames: Array<out String>) {
        // Same "_ANY" wildcard rule as for attribute listeners; empty names are skipped.
        val files = if (fileNames.isEmpty()) arrayOf("_ANY") else fileNames
        synchronized(fileListeners) {
            for (file in files) {
                if (TextUtils.isEmpty(file)) continue
                fileListeners.getOrPut(file) {
                    HashSet()
                }.add(listener)
            }
        }
    }

    @JvmStatic
    fun addAllowedKeys(keys: Array<String>) {
        // Only the persistent process records extra keys; in any other process the call has no
        // effect.
        if (!BaseXalContext.isPersistProcess()) return
        synchronized(allowedKeys) {
            allowedKeys.addAll(keys.asIterable())
        }
    }

    @JvmStatic
    fun addStatisticsFileNames(keys: Array<String>) {
        if (!BaseXalContext.isPersistProcess()) return
        synchronized(statisticsFileNames) {
            statisticsFileNames.addAll(keys.asIterable())
        }
    }

    @JvmStatic
    fun isAllowedKey(key: String): Boolean {
        // isAllowedKey and isStatisticsFileName each keep their own cache. Keys added to either set
        // after a lookup are not seen for that key.
        synchronized(flagCache) { flagCache[key]?.let { return it } }
        // Locks are taken in the order allowedKeys, then flagCache. The cache lock is released
        // before this, so two threads may both compute the same key and write the same result.
        synchronized(allowedKeys) {
            val result = allowedKeys.contains(key) || isInSampleBucket(key)
            synchronized(flagCache) { flagCache[key] = result }
            return result
        }
    }

    @JvmStatic
    fun isStatisticsFileName(key: String): Boolean {
        // Uses a cache separate from isAllowedKey, so the cached value always comes from the
        // statistics file names.
        synchronized(fileNameFlagCache) { fileNameFlagCache[key]?.let { return it } }
        synchronized(statisticsFileNames) {
            val result = statisticsFileNames.contains(key) || isInSampleBucket(key)
            synchronized(fileNameFlagCache) { fileNameFlagCache[key] = result }
            return result
        }
    }

    @JvmStatic
    fun broadcastModules(context: Context, modules: Set<String>, timestamp: Long, attributes: HashMap<String, ArrayList<CacheEntry.EntryParcel>>) {
        // Delivered to the SyncActionReceiver registered in init: module names go under "ens",
        // attributes under "evs" and the timestamp under "eut".
        val intent = Intent("Y.FkkLOPodgMeqNsO")
        intent.setPackage(context.packageName)
        intent.putExtra("ens", modules.toTypedArray<String>())
        intent.putExtra("evs", attributes)
        intent.putExtra("eut", timestamp)
        context.sendBroadcast(intent)
    }

    @JvmStatic
    fun sendFileEvent(fileName: String) {
        val intent = Intent("WSUOjGZErZTZGUS.KfUF")
        BaseXalContext.getContext().apply {
            intent.setPackage(packageName)
            intent.putExtra("ens", fileName)
            sendBroadcast(intent)
        }
    }

    @JvmStatic
    fun sendCounters(counters: HashMap<String, Int>) {
        val intent = Intent("wRDhZyiUIWAU")
        BaseXalContext.getContext().apply {
            intent.setPackage(packageName)
            intent.putExtra("evs", counters)
            sendBroadcast(intent)
        }
    }

    @JvmStatic
    fun sendCounterUpdates(updates: HashMap<String, Int>) {
        val intent = Intent("xjLvtraZDetyskOqlM")
        BaseXalContext.getContext().apply {
            intent.setPackage(packageName)
            intent.putExtra("evs", updates)
            sendBroadcast(intent)
        }
    }

    @JvmStatic
    fun getString(key: String, defaultValue: String?) = if (enabled.get()) CloudConfig2.getString(key, defaultValue) else defaultValue

    @JvmStatic
    fun getInt(key: String, defaultValue: Int) = if (enabled.get()) CloudConfig2.getInt(key, defaultValue) else defaultValue

    @JvmStatic
    fun getLong(key: String, defaultValue: Long) = if (enabled.get()) CloudConfig2.getLong(key, defaultValue) else defaultValue

    /**
     * Unlike getString and the other plain reads, these module-scoped reads do not check enabled
     * and go to CloudConfig2 even before init has finished.
     */
    @JvmStatic
    fun getStringWithDefault(moduleName: String, key: String, defaultValue: String?) = CloudConfig2.getPropString(moduleName, key, defaultValue)

    @JvmStatic
    fun getIntWithDefault(moduleName: String, key: String, defaultValue: Int) = CloudConfig2.getPropInt(moduleName, key, defaultValue)

    @JvmStatic
    fun getLongWithDefault(moduleName: String, key: String, defaultValue: Long) = CloudConfig2.getPropLong(moduleName, key, defaultValue)

    @JvmStatic
    fun sendWakeup(context: Context) = if (enabled.get())  {
        context.sendBroadcast(Intent("cKZApJtmtCiEnsRbcwawZKj").also {
            it.setPackage(context.packageName)
        })
    } else Unit

    @JvmStatic
    fun sendPropEvent(context: Context, moduleName: String) = if (enabled.get()) {
        val intent = Intent("PZqJxGYvLAWgixwx")
        intent.putExtra("ens", moduleName)
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    } else Unit

    /**
     * On API 26 and above, registerNetworkCallback uses this class. A new default network triggers
     * a debounced sync.
     */
    internal class NetworkChangeCallback: ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            sendSyncEvent(SyncReason.NETWORK_CHANGED)
        }
    }

    object LatestFileOpener: FileUtil.FileOperator {
        override fun openLatestFile(context: Context?, fileName: String): InputStream? {
            return Cloud.openLatestFile(fileName)
        }
    }

    object PropFileSelector: PropReader.PathResolver {
        override fun resolve(context: Context, propFileName: String): File? {
            return StorageHelper.getExistingFile(context, propFileName)
        }
    }

    internal class AttributeListenerAdapter(private val listener: XalContext.CloudAttributeUpdateListener?): Cloud.CloudAttributeUpdateListener {
        override fun onAttributeUpdate(moduleName: String, attributes: Map<String, String>) {
            listener!!.onCloudAttributeUpdated(moduleName, attributes)
        }
    }

    internal class FileListenerAdapter(private val listener: XalContext.CloudFileUpdateListener?): Cloud.CloudFileUpdatedListener {
        override fun onCloudFileUpdated(fileName: String) {
            listener!!.onCloudFileUpdated(fileName)
        }
    }

    /**
     * Used on older API levels, or when network-state permission is missing, to trigger the same
     * sync as NetworkChangeCallback.
     */
    internal class ConnectivityReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (TextUtils.equals("android.net.conn.CONNECTIVITY_CHANGE", action))
                sendSyncEvent(SyncReason.NETWORK_CHANGED)
        }
    }

    @JvmStatic
    val isEnabled: AtomicBoolean get() = enabled

    @JvmStatic
    var isEnabledFlag: Boolean
        get() = enabledFlag
        set(value) {
            enabledFlag = value
        }

    @JvmStatic
    fun setEnabled(flag: Boolean) {
        enabledFlag = flag
    }

    @JvmStatic
    fun setDebug(flag: Boolean) {
        debugFlag = flag
    }

    @JvmStatic
    var isDebugFlag: Boolean
        get() = debugFlag
        set(value) {
            debugFlag = value
        }

    @JvmStatic
    fun getDouble(key: String, defaultValue: Double) = if (enabled.get() ) CloudConfig2.getDouble(key, defaultValue) else defaultValue

    @JvmStatic
    fun getExecutor() = executor

    @JvmStatic
    fun registerModules(vararg modules: String) {
        // The persistent process stores names lowercased with Locale.US, so "Main" and "main"
        // count as one module. Other processes pass the names, unchanged, to CloudService.
        if (BaseXalContext.isPersistProcess()) {
            synchronized(moduleNames) {
                for (module in modules)
                    moduleNames.add(module.lowercase(Locale.US))
            }
        } else {
            CloudService.registerCloudAttributeModule(modules)
        }
    }

    @JvmStatic
    fun getModules() = synchronized(moduleNames) { HashSet(moduleNames) }

    @JvmStatic
    fun isInSampleBucket(key: String): Boolean {
        val uuid = XalContext.getClientId()
        val crc32 = CRC32()
        crc32.update(uuid.toByteArray())
        val partition = (crc32.value % 100).toInt() / 10
        crc32.reset()
        crc32.update(key.toByteArray())
        val keyHash = (crc32.value % 100).toInt() / 10
        return partition == keyHash
    }

    @JvmStatic
    fun isPropEmpty(moduleName: String): Boolean {
        // On a cache miss the module is loaded and cached. If loading yields null, nothing is
        // cached and the result is false, so a module with no properties at all does not count as
        // empty.
        val map = CloudConfig2.propertiesCache[moduleName]
        if (map != null) return map.isEmpty()
        val originalMap = CloudConfig2.loadProperties(moduleName)
        return if (originalMap != null) {
            CloudConfig2.propertiesCache.put(moduleName, originalMap)
            originalMap.isEmpty()
        } else false
    }

    @Throws(IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class,
            InvocationTargetException::class)
    fun findSyncModule(clz: Class<out AbstractSyncModule>, create: Boolean): AbstractSyncModule? {
        // When a handler exists, create is ignored and only a module whose class equals clz
        // exactly is returned; subclasses do not match. Without a handler, a new instance is built
        // through its Context constructor and is not kept.
        return if (handler != null)
            handler!!.modules.firstOrNull { clz == it.javaClass }
        else if (create)
            clz.getConstructor(Context::class.java).newInstance(BaseXalContext.getContext())
        else null
    }

    @JvmStatic
    fun registerNetworkCallback() {
        val context = BaseXalContext.getContext()
        // Both branches end in sendSyncEvent with NETWORK_CHANGED; which one runs depends only on
        // the API level and whether network-state permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_NETWORK_STATE")
                == PackageManager.PERMISSION_GRANTED) {
            val callback = NetworkChangeCallback()
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                    as ConnectivityManager
            connectivityManager.registerDefaultNetworkCallback(callback)
        } else {
            val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
            context.registerReceiver(ConnectivityReceiver(), filter)
        }
    }
}
