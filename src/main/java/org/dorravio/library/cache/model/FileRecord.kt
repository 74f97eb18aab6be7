/*
 * Holds one downloadable file's metadata and maps it between a database cursor, a Property and
 * ContentValues. The cursor constructor and toContentValues use the same column names.
 * toContentValues also writes filePath as f_f_n, but the cursor side never reads that column.
 * timestamp is set only from a Property and is neither read from nor written to the database.
 */
package org.dorravio.library.cache.model

import android.content.ContentValues
import android.database.Cursor
import org.dorravio.library.file.schema.Property
import org.dorravio.library.storage.StorageHelper
import org.obvabex.common.impl.BaseXalContext
import java.io.File

/**
 * DB Entity class
 */
class FileRecord {
    /** File name.  */
    val fileName: String
    /** File path.  */
    var filePath: String? = null
    /** File size.  */
    var fileSize: Int = 0
    /** Download url.  */
    val downloadUrl: String
    /** Download file md5.  */
    val downloadMd5: String
    /** Download file size.  */
    var downloadSize: Int = 0
    /** File md5.  */
    var md5: String? = null
    /** File download status.  */
    var status: Int = 0
    /** Extra name.  */
    var extra: String? = null
    /**
     * Stays 0 for records built from a cursor.
     */
    var timestamp: Long = 0

    /**
     * filePath stays null and timestamp stays 0 here, because neither is read from the cursor.
     */
    constructor(c: Cursor) {
        this.fileName = c.getString(c.getColumnIndex("f_n"))
        this.fileSize = c.getInt(c.getColumnIndex("fs"))
        this.downloadUrl = c.getString(c.getColumnIndex("d_u"))
        this.downloadMd5 = c.getString(c.getColumnIndex("d_m"))
        this.downloadSize = c.getInt(c.getColumnIndex("d_s"))
        this.md5 = c.getString(c.getColumnIndex("m_d"))
        this.extra = c.getString(c.getColumnIndex("a"))
        this.status = c.getInt(c.getColumnIndex("st"))
    }

    /**
     * Maps Property fields across names: kind becomes fileSize, unit becomes downloadMd5, level
     * becomes downloadSize, title becomes md5, subtitle becomes extra and weight becomes
     * timestamp. status starts at 0.
     */
    constructor(attr: Property) {
        this.fileName = attr.key()
        this.fileSize = attr.kind().toInt()
        this.downloadUrl = attr.value()
        this.downloadMd5 = attr.unit()
        this.downloadSize = attr.level()
        this.md5 = attr.title()
        this.extra = attr.subtitle()
        this.timestamp = attr.weight()
        this.status = 0
    }

    /**
     * Resolves fileName inside the directory that StorageHelper.getFilesDir returns for the
     * BaseXalContext context, ignoring filePath.
     */
    fun getFile(): File {
        return File(StorageHelper.getFilesDir(BaseXalContext.getContext()), fileName)
    }

    fun toContentValues(): ContentValues {
        return ContentValues().apply {
            put("f_n", fileName)
            put("f_f_n", filePath)
            put("fs", fileSize)
            put("st", status)
            put("d_u", downloadUrl)
            put("d_m", downloadMd5)
            put("d_s", downloadSize)
            put("m_d", md5)
            put("a", extra)
        }
    }

    override fun toString(): String {
        return ""
    }

    companion object {}
}
