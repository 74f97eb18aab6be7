/*
 * Download listener for one FileRecord: on error and on completion it saves the record through
 * CacheDatabaseManager, and only on completion does it also send a file event for the file name.
 */
package org.dorravio.library.download

import org.dorravio.library.store.CacheDatabaseManager
import org.dorravio.library.cache.model.FileRecord
import org.dorravio.library.core.CloudBridge
import org.dorravio.library.file.download.callback.FileDownloadListener

class DownloadCallback(
    private val item: FileRecord
) : FileDownloadListener {

    override fun onError() {
        CacheDatabaseManager.saveItem(item)
    }

    override fun onComplete() {
        CacheDatabaseManager.saveItem(item)
        CloudBridge.sendFileEvent(item.fileName)
    }

}
