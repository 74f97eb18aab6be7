package org.dorravio.library.file

import android.content.Context
import java.nio.ByteBuffer
import org.dorravio.library.AppUpdateHelper
import org.dorravio.library.cache.model.FileRecord
import org.dorravio.library.cache.model.PluginInfo
import org.dorravio.library.core.AbstractSyncModule.SyncParam
import org.dorravio.library.core.SyncReason
import org.dorravio.library.core.SyncResponseParser
import org.dorravio.library.download.ResourceDownloader
import org.dorravio.library.file.schema.Catalog
import org.dorravio.library.storage.PrefsStore
import org.dorravio.library.store.CacheDatabaseManager

/**
 * Reads the file catalog: meta entries are the app update data (table aa), page entries the cloud
 * files (table f), which are then downloaded. count is the file sync interval in minutes. Returns
 * the number of files in the catalog.
 */
class FileSyncResponseParser(context: Context, syncParam: SyncParam) : SyncResponseParser<Int>(context, syncParam) {

    override fun onParse(buffer: ByteBuffer): Int? {
        val dataSize = buffer.remaining().toLong()
        val catalog = Catalog.getRootAsCatalog(buffer)

        val interval = catalog.count()
        if (interval > 0) {
            PrefsStore.putLong(context, "fsit", interval * 60L * 1000L)
        }

        val updates = ArrayList<PluginInfo>()
        for (i in 0 until catalog.metaLength()) {
            updates.add(PluginInfo(catalog.meta(i)))
        }
        CacheDatabaseManager.saveKeys(updates)

        val records = ArrayList<FileRecord>()
        for (i in 0 until catalog.pageLength()) {
            records.add(FileRecord(catalog.page(i)))
        }
        CacheDatabaseManager.saveItems(records)
        ResourceDownloader.downloadResources(records, syncParam.event.forceSync)

        AppUpdateHelper.onUpdateDataReceived(context, syncParam.event == SyncReason.MANUAL_CHECK_APP_UPDATE, dataSize)
        return records.size
    }
}
