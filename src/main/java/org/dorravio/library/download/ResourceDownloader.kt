/*
 * Decides, for each FileRecord of a sync, whether the file must be downloaded. A file counts as
 * present only if it exists and its MD5 equals downloadMd5. Present files are announced through
 * CloudBridge and saved in one batch. The others are queued on FileDownloadManager with a
 * DownloadCallback, which saves and announces them later. Tasks are keyed by file name in
 * manager.tasks, so a name that already has a task gets no new one unless isForce first cancels
 * the old task.
 */
package org.dorravio.library.download

import org.dorravio.library.store.CacheDatabaseManager
import org.dorravio.library.cache.model.FileRecord
import org.dorravio.library.core.CloudBridge
import org.dorravio.library.file.download.FileDownloadManager
import org.dorravio.library.file.download.callback.FileDownloadListener
import org.dorravio.library.file.download.task.FileDownloadTask
import org.dorravio.library.file.download.task.FileTask
import org.obvabex.common.utils.ConvertUtil

object ResourceDownloader {

    /**
     * 下载本次同步过程中需要更新的文件
     */
    @JvmStatic
    fun downloadResources(items: List<FileRecord>?, isForce: Boolean) {
        // A null or empty list returns at once and writes nothing to the database.
        if (items.isNullOrEmpty()) {
            return
        }

        val addedOrderedItems = mutableListOf<FileRecord>()
        val iterator = items.iterator()
        while (iterator.hasNext()) {
            val fe = iterator.next()

            // The MD5 is computed only for files that exist; a mismatch, for example from a stale
            // or partial file, leads to a download.
            val isExists = if (!fe.getFile().exists()) {
                false
            } else {
                val checksum = ConvertUtil.getFileMD5(fe.getFile())
                fe.downloadMd5 == checksum
            }

            if (!isExists) {
                val fileProcessItem = FileTask(fe)
                val downloadManager = FileDownloadManager.getInstance()
                if (isForce) {
                    // Cancelling must come before download, because download skips any name still
                    // in manager.tasks.
                    cancel(downloadManager, fileProcessItem)
                }

                // 下载文件

//                       若下载任务成功, 则回调处理该模块
                val callback = DownloadCallback(fe)

                download(downloadManager, fileProcessItem, callback)
            } else {
                addedOrderedItems.add(fe)
                CloudBridge.sendFileEvent(fe.fileName)
            }
        }

        // Only files that were already present are saved here; downloaded files are saved by their
        // DownloadCallback. This call also runs when the list is empty.
        CacheDatabaseManager.saveItems(addedOrderedItems)
    }

    /**
     * Under FileDownloadManager.lock, sets the existing task's status to 16 unless it is already
     * 16. It then deletes the target file and the temp file and drops the task from the map. A
     * name with no task is ignored.
     */
    private fun cancel(manager: FileDownloadManager, task: FileTask) {
        synchronized(FileDownloadManager.lock) {
            val name = task.record.fileName
            val downloadTask = manager.tasks[name]
            if (downloadTask != null) {
                if (downloadTask.status.get() != 16) {
                    downloadTask.updateStatus(16)
                }

                // delete
                val fileTask = downloadTask.task
                val file = fileTask.record.getFile()
                if (file.exists()) {
                    file.delete()
                }
                val tmp = fileTask.tempFile
                if (tmp.exists()) {
                    tmp.delete()
                }

                manager.tasks.remove(name)
            }
        }
    }

    private fun download(manager: FileDownloadManager, task: FileTask, listener: FileDownloadListener) {
        val name = task.record.fileName
        if (manager.tasks[name] == null) {
            val dTask = FileDownloadTask(task, listener)
            // The task is put in the map before execute, so a fast download can remove it again.
            manager.tasks[name] = dTask
            manager.executor.execute(dTask)
        }
    }

}
