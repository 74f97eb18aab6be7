/*
 * Registers a creator with the android-job JobManager. When the job tagged SYNC_JOB_TAG runs, it
 * logs an event and sends PERIODIC_TICK through CloudBridge. init must succeed before SyncHandler
 * handles INIT, because scheduling is skipped while initialized is false. getSyncInterval clamps
 * the stored interval.
 */
package org.dorravio.library.core

import android.content.Context
import android.os.Bundle
import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator
import com.evernote.android.job.JobManager
import org.dorravio.library.storage.EventLogger2
import org.dorravio.library.storage.PrefsStore
import org.obvabex.common.impl.BaseXalContext

object SyncJobScheduler {

    const val SYNC_JOB_TAG = "c_e_j"

    /**
     * Set only after creation and registration both succeed. Any exception leaves it false.
     */
    var initialized = false

    fun init() {
        try {
            JobManager.create(BaseXalContext.getContext()).addJobCreator(SyncJobCreator())
            initialized = true
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * A result of 0 becomes 10 minutes, and the value is then clamped to 5 minutes through 24
     * hours. For example, 60000 becomes 300000, and two days becomes 86400000. context must not be
     * null.
     */
    fun getSyncInterval(context: Context?): Long {
        var interval = PrefsStore.getMinLong(context!!, "asit", "fsit")
        if (interval == 0L) {
            // 默认10min
            interval = 10 * 60 * 1000L
        }
        if (interval < 5 * 60 * 1000L) {
            // 不小于5min
            interval = 5 * 60 * 1000L
        } else if (interval > 24 * 60 * 60 * 1000L) {
            // 不大于一天
            interval = 24 * 60 * 60 * 1000L
        }
        return interval
    }

    class SyncJobCreator : JobCreator {
        /**
         * Any other tag returns null.
         */
        override fun create(tag: String): Job? {
            return if (SYNC_JOB_TAG == tag) {
                SyncJob()
            } else {
                null
            }
        }
    }

    class SyncJob : Job() {
        override fun onRunJob(params: Job.Params): Result {
            val eventParam = Bundle()
            eventParam.putString("action_s", "C_TI")
            eventParam.putString("type_s", "JB")
            EventLogger2.logAllEvent(eventParam)
            CloudBridge.sendSyncEvent(SyncReason.PERIODIC_TICK)
            // SUCCESS is returned as soon as the event is sent; the sync work happens elsewhere.
            return Result.SUCCESS
        }
    }
}
