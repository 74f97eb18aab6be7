/*
 * Runs sync work one message at a time on a dedicated "cloud_sync" handler thread. The constructor
 * posts ACTION_INIT before getCH hands out the instance, so the modules are registered before
 * later messages are handled. INIT registers three modules, schedules the periodic job, resets
 * state after an app upgrade, performs a daily cleanup and runs the first dispatchSync.
 * dispatchSync decides for each module whether to sync, from the reason's flags and the last sync
 * time the module keeps in prefs. Other messages store version or counter maps, delete a stored
 * key, or start a manual app-update check.
 */
package org.dorravio.library.core

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import java.io.File
import java.util.concurrent.TimeUnit
import org.apache.commons.io.FileUtils
import org.dorravio.library.AppUpdateHelper
import org.dorravio.library.attribute.AttributeSyncModule
import org.dorravio.library.core.AbstractSyncModule.SyncParam
import org.dorravio.library.file.FileSyncModule
import org.dorravio.library.file.FileSyncRequestBuilder
import org.dorravio.library.file.FileSyncResponseParser
import org.dorravio.library.file.cache.CacheSyncModule
import org.dorravio.library.storage.EventLogger2
import org.dorravio.library.storage.PrefsStore
import org.dorravio.library.store.CacheDatabaseManager as DatabaseManager
import org.obvabex.common.impl.BaseXalContext
import org.galsatia.ZeusNetworkCallback
import org.galsatia.ZeusNetworkLayer
import org.galsatia.ZeusRequestResult

internal class SyncHandler(looper: Looper) : Handler(looper) {

    companion object {
        private const val ACTION_INIT = 0
        private const val ACTION_UTAG_UPDATE = 1
        private const val ACTION_REPORT_VERSIONS = 2
        private const val ACTION_REPORT_COUNTERS = 3
        private const val ACTION_MANUAL_CHECK_UPDATE = 4
        private const val ACTION_DELETE_CONFIG = 5

        /**
         * Together with the second null check inside synchronized, this makes concurrent first
         * callers share one instance and one thread.
         */
        @Volatile
        private var instance: SyncHandler? = null

        /** The single handler, on its own looper thread. */
        @JvmStatic
        fun getCH(): SyncHandler = instance ?: synchronized(this) {
            // HandlerThread.getLooper waits until the started thread has prepared its looper.
            instance ?: SyncHandler(HandlerThread("cloud_sync").apply { start() }.looper).also { instance = it }
        }
    }

    val appContext = BaseXalContext.getContext()

    /**
     * Filled only by ACTION_INIT and read by dispatchSync, and both run on this handler's thread.
     */
    val modules = ArrayList<AbstractSyncModule>()

    init {
        // fast init
        sendEmptyMessage(ACTION_INIT)
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            ACTION_UTAG_UPDATE -> {
                // msg.obj must be a SyncReason, otherwise the cast throws on this thread.
                val source = msg.obj as SyncReason
                dispatchSync(source)
            }

            ACTION_REPORT_VERSIONS -> {
                @Suppress("UNCHECKED_CAST") val materials = msg.obj as HashMap<String, Int>
                // 保存到数据库
                DatabaseManager.saveVersions(materials)
            }

            ACTION_REPORT_COUNTERS -> {
                @Suppress("UNCHECKED_CAST") val producedAmount = msg.obj as HashMap<String, Int>
                DatabaseManager.saveCounters(producedAmount)
            }

            ACTION_MANUAL_CHECK_UPDATE -> {
                val context = appContext
                // Both outcomes are reported to AppUpdateHelper and logged. A success without an
                // obj logs size 0, and a failure logs -1 and passes a result built from -2.
                val callback = object : ZeusNetworkCallback<Int>() {

                    override fun onFinished(zeusRequestResult: ZeusRequestResult<Int>) {
                        AppUpdateHelper.notifyManualCheckUpdateResult(appContext, zeusRequestResult)
                        val param = SyncParam(SyncReason.MANUAL_CHECK_APP_UPDATE)
                        val sizeInKB = zeusRequestResult.obj ?: 0
                        EventLogger2.reportFileRetry(param, sizeInKB)
                    }

                    override fun onFail(e: Exception) {
                        AppUpdateHelper.notifyManualCheckUpdateResult(appContext, ZeusRequestResult<Int>(-2))
                        EventLogger2.reportFileRetry(SyncParam(SyncReason.MANUAL_CHECK_APP_UPDATE), -1)
                    }
                }

                val param = SyncParam(SyncReason.MANUAL_CHECK_APP_UPDATE)

                // A new FileSyncModule is built for this request, separate from the one held in
                // modules.
                val requestBuilder = FileSyncRequestBuilder(context, FileSyncModule(context), param)
                val resParser = FileSyncResponseParser(context, param)
                // The outcome arrives through callback rather than as a return value.
                ZeusNetworkLayer(context, requestBuilder, resParser).asyncExecute(callback)
            }

            ACTION_DELETE_CONFIG -> {
                val key = msg.obj as String
                DatabaseManager.deleteByKey(key)
            }

            ACTION_INIT -> {
                // This order is the order dispatchSync visits the modules, which decides which
                // module requests first and which wait behind the 10-second spacing.
                modules.add(AttributeSyncModule(appContext))
                modules.add(FileSyncModule(appContext))
                modules.add(CacheSyncModule(appContext))

                // 初始化JobManager
                if (SyncJobScheduler.initialized) {
                    // The interval arrives clamped to 5 minutes through 24 hours and is raised
                    // here to at least 15 minutes, so the 10-minute default becomes 15 minutes.
                    var interval = SyncJobScheduler.getSyncInterval(BaseXalContext.getContext())
                    if (interval < 15 * 60_000L) {
                        interval = 15 * 60_000L
                    }
                    val tag = SyncJobScheduler.SYNC_JOB_TAG
                    // Cancelling by tag first means repeated starts leave a single periodic job
                    // using the current interval.
                    JobManager.instance().cancelAllForTag(tag)
                    val periodicJobRequest = JobRequest.Builder(tag)
                            .setRequiredNetworkType(JobRequest.NetworkType.ANY)
                            .setPeriodic(interval)
                            .setUpdateCurrent(true)
                            .setRequiresDeviceIdle(false)
                            .setRequiresCharging(false)
                            .build()
                    try {
                        periodicJobRequest.schedule()
                    } catch (e: Exception) {
                        // ignore
                    }
                }

                // 检查app版本
                val nowVersion = BaseXalContext.getVersionCode()
                // Only a stored value from 0 to nowVersion - 1 counts as an upgrade. With a
                // current version of 42, a stored 41 resets state, while 42 or a negative value
                // does not and the stored value stays as it is.
                val lastVersion = PrefsStore.getInt(appContext, "samv")
                if (lastVersion in 0..nowVersion - 1) {
                    PrefsStore.putInt(appContext, "samv", nowVersion)

                    // Both resets finish before the INIT dispatchSync below, so that pass sees the
                    // cleared state.
                    DatabaseManager.resetVersions()
                    runModuleTasks()
                }
                // 每24小时检查一次，是否清除数据
                val lastCleanupTime = PrefsStore.getLong(appContext, "lcod", 0)
                val now = System.currentTimeMillis()
                // now < lastCleanupTime catches a clock set back, for example last 1000 and now
                // 500. The stamp is written before the cleanup, so a failing cleanup is not
                // retried for another 24 hours.
                if (now < lastCleanupTime || now - lastCleanupTime > TimeUnit.HOURS.toMillis(24L)) {
                    PrefsStore.putLong(appContext, "lcod", now)
                    val cpCursor0 = DatabaseManager.queryCount()
                    // Stored entries are deleted only when their count exceeds the remotely
                    // configured limit, which defaults to 4000.
                    if (cpCursor0 > CloudBridge.getInt("uaTEv22", 4000)) {
                        DatabaseManager.deleteModule()
                    }
                    // The "ccf" directory is removed on every cleanup pass, whatever the count
                    // was.
                    val attrRoot = File(appContext.filesDir, "ccf")
                    if (attrRoot.exists()) {
                        FileUtils.deleteQuietly(attrRoot)
                    }
                }
                // INIT does not force a sync, so modules still within their interval are skipped.
                dispatchSync(reason = SyncReason.INIT)
            }

            else -> {

            }
        }
    }

    private fun runModuleTasks() {
        modules.forEach { it.resetSyncTime() }
    }

    /**
     * Logs the reason, resets module sync times when the reason asks for it, and then checks each
     * enabled module. A forced reason syncs every enabled module. Otherwise, a module whose
     * syncRequested is set is skipped, and the rest are compared with their stored last sync time.
     */
    private fun dispatchSync(reason: SyncReason) {
        val eventParam = Bundle()
        eventParam.putString("action_s", "C_SY")
        eventParam.putString("flag_s", reason.toString())
        EventLogger2.logAllEvent(eventParam)
        if (reason.resetRecords) {
            runModuleTasks()
        }
        var isFirstSync = true
        modules.forEach { module ->
            if (module.isSyncEnabled()) {
                var requestSync = reason.forceSync
                if (!requestSync && !module.syncRequested) {
                    val key = module.getSyncKey()
                    // An empty key or a negative interval leaves requestSync false, so the module
                    // is skipped.
                    if (!TextUtils.isEmpty(key)) {
                        val threshold = module.getSyncInterval()
                        if (threshold >= 0L) {
                            val lastSync = PrefsStore.getLong(module.context, key, 0)
                            val now = System.currentTimeMillis()
                            // With a threshold of 600000, lastSync 1000000 and now 1700000, the
                            // gap of 700000 exceeds it and a sync is requested. A missing stored
                            // time reads as 0, which means due. A lastSync later than now also
                            // counts as due.
                            requestSync = now < lastSync || now - lastSync > threshold
                        }
                    }
                }
                if (requestSync) {
                    // For reasons other than INIT, each due module after the first waits 10
                    // seconds on this handler thread. Three due modules therefore hold up every
                    // other queued message for about 20 seconds.
                    if (reason != SyncReason.INIT) {
                        if (isFirstSync) {
                            isFirstSync = false
                        } else {
                            SystemClock.sleep(10000L) // sleep(10s)，错开网络请求
                        }
                    }
                    module.requestSync(SyncParam(reason))
                }
            }
        }
    }
}
