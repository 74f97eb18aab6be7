package org.dorravio.library.file.download.callback

/**
 * Result of one cloud file download.
 */
interface FileDownloadListener {
    fun onError()

    fun onComplete()
}
