/*
 * Runs one download on an executor thread and records progress in status, which another thread can
 * set to STATUS_CANCELLED at any time. Cancellation is checked before starting, before the file is
 * moved and before the listener is called, and a cancelled task calls neither listener method.
 */
package org.dorravio.library.file.download.task

import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger
import org.dorravio.library.file.download.FileDownloadManager
import org.dorravio.library.file.download.callback.FileDownloadListener
import org.obvabex.common.utils.ConvertUtil

/**
 * Downloads the record's url into the temporary file, checks its md5 against the record and then
 * moves it over the record's file.
 */
class FileDownloadTask(val task: FileTask, private val listener: FileDownloadListener) : Runnable {

    val status = AtomicInteger(STATUS_PENDING)

    fun updateStatus(newStatus: Int) {
        status.set(newStatus)
    }

    override fun run() {
        // A task cancelled before it starts returns here without touching files, the map or the
        // listener.
        if (status.get() == STATUS_CANCELLED) return
        updateStatus(STATUS_RUNNING)
        val record = task.record
        val temp = task.tempFile
        var success = false
        try {
            val connection = URL(record.downloadUrl).openConnection() as HttpURLConnection
            connection.connectTimeout = 30000
            connection.readTimeout = 30000
            try {
                // Any status other than 200 leaves success false, so the temporary file is removed
                // and onError follows.
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    connection.inputStream.use { input ->
                        FileOutputStream(temp).use { output -> input.copyTo(output) }
                    }
                    val md5 = ConvertUtil.getFileMD5(temp)
                    if (status.get() != STATUS_CANCELLED && record.downloadMd5.equals(md5, ignoreCase = true)) {
                        val target = record.getFile()
                        // The old file is deleted first, since File.renameTo can fail when the
                        // target exists.
                        if (target.exists()) target.delete()
                        success = temp.renameTo(target)
                        if (success) {
                            record.md5 = md5
                            record.filePath = target.absolutePath
                        }
                    }
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            // a failed download is reported below
        }
        if (!success) temp.delete()
        // The two-argument remove drops the entry only while it still maps to this task, so a
        // newer task for the same name stays registered.
        FileDownloadManager.getInstance().tasks.remove(record.fileName, this)
        if (status.get() == STATUS_CANCELLED) return
        updateStatus(if (success) STATUS_COMPLETED else STATUS_FAILED)
        if (success) listener.onComplete() else listener.onError()
    }

    companion object {
        const val STATUS_PENDING = 1
        const val STATUS_RUNNING = 2
        const val STATUS_COMPLETED = 8
        const val STATUS_CANCELLED = 16
        const val STATUS_FAILED = 32
    }
}
