/*
 * Schedules and runs the attribute sync: it picks the modules that are due, sends them through the
 * network layer with AttributeReporter as the request and AttributeResponseParser as the parser,
 * and records the outcome. The interval is the value the parser writes to PrefsStore. The endpoint
 * comes from a config override, then the cloud config, then a built-in default. syncRequested is
 * cleared on every early return of performSync and in both callbacks, and on success the module
 * records get fresh last-sync times that the next performSync compares against.
 */
package org.dorravio.library.attribute

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import org.dorravio.library.store.CacheDatabaseManager
import org.dorravio.library.cache.model.ModuleRecord
import org.dorravio.library.core.AbstractSyncModule
import org.dorravio.library.core.AbstractSyncModule.SyncParam
import org.dorravio.library.core.CloudBridge
import org.dorravio.library.core.CloudConfig2
import org.dorravio.library.core.StringTable.DefaultStrings
import org.dorravio.library.storage.EventLogger2
import org.dorravio.library.storage.PrefsStore
import org.obvabex.common.impl.BaseXalContext
import org.galsatia.ZeusNetworkCallback
import org.galsatia.ZeusNetworkLayer
import org.galsatia.ZeusRequestCancelledException
import org.galsatia.ZeusRequestResult

@SuppressLint("LongLogTag")
class AttributeSyncModule(context: Context) : AbstractSyncModule(context) {

    /**
     * Milliseconds; 600000, ten minutes, until a response has stored its own value.
     */
    override fun getSyncInterval(): Long = PrefsStore.getLong(context, "asit", 600000L)

    override fun getSyncKey(): String = moduleName

    override fun isSyncEnabled(): Boolean = CloudBridge.isEnabledFlag

    /**
     * Resolved on each read: a non-empty config override wins, then a non-empty URL from
     * CloudBridge.config, then a default string chosen by the BaseXalContext brand check.
     */
    override val url: String?
        get() {
            val customUrl = CloudConfig2.getString("tgWZdG", null)
            if (!TextUtils.isEmpty(customUrl)) {
                return customUrl
            }
            val mCloudConfig = CloudBridge.config
            if (mCloudConfig != null) {
                val url = mCloudConfig.attributeSyncUrl
                if (!TextUtils.isEmpty(url)) {
                    return url
                }
            }
            val primary: String?
            if (BaseXalContext.isAPUSBrand()) {
                primary = DefaultStrings.primary
            } else {
                primary = DefaultStrings.tertiary
            }
            return primary
        }
    /**
     * Doubles as the sync key returned by getSyncKey.
     */
    var moduleName = "alst"

    override fun performSync(param: SyncParam) {
        if (!CloudBridge.isEnabledFlag) {
            syncRequested = false
            return
        }

        val context = context
        val updateModules = ArrayList<ModuleRecord>()
        val modules = CloudBridge.getModules()
        // When no stored records come back, every known module is requested as a new record.
        val dirtyModules = CacheDatabaseManager.entries

        if (dirtyModules != null) {
            val updated = System.currentTimeMillis()
            for (dirty in dirtyModules) {
                // A stored module leaves the known set whichever way its check goes, so the loop
                // below only creates records for names never stored; stored records for modules no
                // longer known are skipped.
                if (modules.contains(dirty.moduleName)) {
                    modules.remove(dirty.moduleName)
                    // The interval is in minutes: 30 gives 1800000 ms, so a module last synced
                    // 1000000 ms ago is skipped, while a negative gap from a clock set back forces
                    // a sync.
                    val interval = dirty.moduleInterval * 60L * 1000L
                    val diff = updated - dirty.lastSyncTime
                    if (diff < 0 || diff > interval) {
                        updateModules.add(dirty)
                    }
                }
            }
        }

        for (module in modules) {
            updateModules.add(ModuleRecord(module))
        }

        if (updateModules.isEmpty()) {
            syncRequested = false
            return
        }

        val reporter = AttributeReporter(context, this, param, updateModules)
        val parser = AttributeResponseParser(context, param)
        ZeusNetworkLayer<Boolean>(context, reporter, parser).asyncExecute(object : ZeusNetworkCallback<Boolean>() {

            override fun onFinished(zeusRequestResult: ZeusRequestResult<Boolean>) {
                // Success needs both a clean transport result and a true from the parser, which
                // returns false when the response code is nonzero.
                if (zeusRequestResult.zeusErrorCode == 0 && zeusRequestResult.obj) {
                    AttributeSyncModule.notifyUpdated(this@AttributeSyncModule)
                    val updated = System.currentTimeMillis()
                    for (module in updateModules) {
                        module.lastSyncTime = updated
                    }
                    CacheDatabaseManager.updateSyncTimes(updateModules)
                } else {
                    EventLogger2.reportAction(param, null, -2, -2)
                }
                AttributeSyncModule.clearSyncingFlag(this@AttributeSyncModule)
            }

            override fun onFail(e: Exception?) {
                // Cancellation is recognised by the exception class name appearing in the message
                // and goes unreported; a null exception or null message is reported.
                if (e == null || e.message == null || !e.message!!.contains(ZeusRequestCancelledException::class.java.name, false)) {
                    EventLogger2.reportAction(param, null, -1, -1)
                }
                AttributeSyncModule.clearSyncingFlag(this@AttributeSyncModule)
            }
        })
    }

    companion object {
        fun notifyUpdated(module: AttributeSyncModule) {
            module.persistSyncTime()
        }

        fun clearSyncingFlag(module: AttributeSyncModule) {
            module.syncRequested = false
        }
    }

    override fun resetSyncTime() {
        super.resetSyncTime()
        CacheDatabaseManager.resetLastSyncTime()
    }
}
