/*
 * Base for a sync module. Subclasses supply the interval, the enabled flag, the preference key and
 * the sync itself, and this class records sync times under that key in PrefsStore. requestSync
 * sets syncRequested and then runs performSync on the caller's thread.
 */
package org.dorravio.library.core

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import org.dorravio.library.storage.PrefsStore

@SuppressLint("LongLogTag")
abstract class AbstractSyncModule(val context: Context) {

    open val url: String? = null

    var syncRequested = false

    abstract fun getSyncInterval(): Long

    abstract fun isSyncEnabled(): Boolean

    abstract fun getSyncKey(): String

    /**
     * Storing 0 makes the last sync time read as never.
     */
    open fun resetSyncTime() {
        PrefsStore.putLong(context, getSyncKey(), 0)
    }

    fun requestSync(param: SyncParam) {
        syncRequested = true
        performSync(param)
    }

    protected abstract fun performSync(param: SyncParam)

    fun persistSyncTime() {
        val syncTimeKey = getSyncKey()
        // An empty key means there is nowhere to store the time, so nothing is written.
        if (TextUtils.isEmpty(syncTimeKey)) {
            return
        }
        PrefsStore.putLong(context, syncTimeKey, System.currentTimeMillis())
    }

    class SyncParam(val event: SyncReason)

    companion object
}
