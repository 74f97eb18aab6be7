/*
 * Fetches the cloud file catalog on a schedule: performSync builds a request and parser for one
 * run and executes them asynchronously through ZeusNetworkLayer. The callback stores the sync time
 * on success, reports failures, and clears syncRequested on every outcome so another sync can be
 * requested.
 */
package org.dorravio.library.file

import android.content.Context
import android.text.TextUtils
import org.dorravio.library.core.AbstractSyncModule
import org.dorravio.library.core.CloudBridge
import org.dorravio.library.core.StringTable.DefaultStrings
import org.dorravio.library.storage.EventLogger2
import org.dorravio.library.storage.PrefsStore
import org.obvabex.common.impl.BaseXalContext
import org.galsatia.ZeusNetworkCallback
import org.galsatia.ZeusNetworkLayer
import org.galsatia.ZeusRequestCancelledException
import org.galsatia.ZeusRequestResult

/**
 * Syncs the cloud file catalog: the update data for Nox and the files of the cloud file list.
 */
class FileSyncModule(context: Context) : AbstractSyncModule(context) {

    /**
     * Milliseconds; the default 600000 is 10 minutes, and FileSyncResponseParser replaces it with
     * the catalog count times 60000, e.g. 15 gives 900000. CacheSyncModule reads the same key.
     */
    override fun getSyncInterval(): Long = PrefsStore.getLong(context, "fsit", 600000L)

    override fun getSyncKey(): String = "flst"

    override fun isSyncEnabled(): Boolean = CloudBridge.isDebugFlag

    override val url: String?
        get() {
            val url = CloudBridge.config?.fileSyncUrl
            if (!TextUtils.isEmpty(url)) {
                return url
            }
            // Without a configured url, one of two default strings is chosen by the BaseXalContext
            // check.
            return if (BaseXalContext.isAPUSBrand()) DefaultStrings.secondary else DefaultStrings.quaternary
        }

    override fun performSync(param: SyncParam) {
        val context = context
        val request = FileSyncRequestBuilder(context, this, param)
        val parser = FileSyncResponseParser(context, param)
        ZeusNetworkLayer<Int>(context, request, parser).asyncExecute(object : ZeusNetworkCallback<Int>() {

            override fun onFinished(zeusRequestResult: ZeusRequestResult<Int>) {
                if (zeusRequestResult.zeusErrorCode == 0) {
                    persistSyncTime()
                } else {
                    EventLogger2.reportAction(param, null, -2, -2)
                }
                syncRequested = false
            }

            override fun onFail(e: Exception?) {
                // ZeusRequestCancelledException puts its class name in its message, so a cancelled
                // request is not reported; a null exception or message is.
                if (e == null || e.message == null || !e.message!!.contains(ZeusRequestCancelledException::class.java.name, false)) {
                    EventLogger2.reportAction(param, null, -1, -1)
                }
                syncRequested = false
            }
        })
    }
}
