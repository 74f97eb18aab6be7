/*
 * Checks cloud files the cache lists as unsynced, synchronously within performSync: a file that
 * exists with the record's md5 is marked, and any other is handed back to ResourceDownloader.
 */
package org.dorravio.library.file.cache

import android.content.Context
import org.dorravio.library.cache.model.FileRecord
import org.dorravio.library.core.AbstractSyncModule
import org.dorravio.library.core.CloudBridge
import org.dorravio.library.download.ResourceDownloader
import org.dorravio.library.storage.EventLogger2
import org.dorravio.library.storage.PrefsStore
import org.dorravio.library.store.CacheDatabaseManager
import org.obvabex.common.utils.ConvertUtil

/**
 * Checks the cloud files not yet marked as synced: valid ones are marked, missing or damaged ones
 * are downloaded again.
 */
class CacheSyncModule(context: Context) : AbstractSyncModule(context) {

    /**
     * Shares the fsit key with FileSyncModule, so both run on the catalog's interval, 10 minutes
     * by default.
     */
    override fun getSyncInterval(): Long = PrefsStore.getLong(context, "fsit", 600000L)

    override fun getSyncKey(): String = "cslt"

    override fun isSyncEnabled(): Boolean = CloudBridge.isDebugFlag

    override fun performSync(param: SyncParam) {
        val items = CacheDatabaseManager.unsyncedItems
        // When the cache returns null, no file is checked, but the sync time is still stored
        // below.
        if (items != null) {
            val valid = ArrayList<FileRecord>()
            val retry = ArrayList<FileRecord>()
            for (item in items) {
                val file = item.getFile()
                // The MD5 is compared case-insensitively, so AB12 matches ab12; a missing file
                // goes to retry without hashing, because && stops early.
                if (file.exists() && item.downloadMd5.equals(ConvertUtil.getFileMD5(file), ignoreCase = true)) {
                    valid.add(item)
                } else {
                    retry.add(item)
                }
            }
            if (valid.isNotEmpty()) {
                CacheDatabaseManager.markItems(valid)
            }
            ResourceDownloader.downloadResources(retry, false)
            EventLogger2.reportFileRetry(param, retry.size)
        }
        persistSyncTime()
        syncRequested = false
    }
}
