package org.dorravio.library.file.download.task

import java.io.File
import org.dorravio.library.cache.model.FileRecord

/**
 * A file to download: its record, and the temporary file the body is written to before it
 * replaces the record's file.
 */
class FileTask(val record: FileRecord) {
    val tempFile: File = File(record.getFile().path + ".tmp")
}
