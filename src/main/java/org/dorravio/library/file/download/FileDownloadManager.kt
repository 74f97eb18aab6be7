/*
 * Process-wide singleton holding running downloads keyed by file name, plus a two-thread pool;
 * FileDownloadTask removes its own entry when it ends.
 */
package org.dorravio.library.file.download

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.dorravio.library.file.download.task.FileDownloadTask

/**
 * Running cloud file downloads, at most one per file name.
 */
class FileDownloadManager private constructor() {

    val tasks = ConcurrentHashMap<String, FileDownloadTask>()

    /**
     * Two threads, so a third queued download waits until one finishes.
     */
    val executor: ExecutorService = Executors.newFixedThreadPool(2)

    companion object {
        @JvmField
        val lock = Any()

        private val instance = FileDownloadManager()

        @JvmStatic
        fun getInstance(): FileDownloadManager = instance
    }
}
