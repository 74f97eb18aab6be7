/*
 * Holds one plugin's metadata, filled either from a row of table "aa" or from a FileMeta.
 * PluginDao.replaceAll reads these fields when writing rows back. The cursor constructor reads
 * each column by name, so it relies on the cursor containing every column PluginDao writes. The
 * FileMeta constructor maps fields across differently named accessors and stamps the record with
 * the current time instead of a stored one.
 */
package org.dorravio.library.cache.model

import android.database.Cursor
import org.dorravio.library.file.schema.FileMeta

/**
 * DB Entity class
 */
class PluginInfo {
    /**
     * All String fields may be null, since Cursor.getString and the FileMeta accessors pass their
     * values straight through.
     */
    var packageName: String? = null
    var versionName: String? = null
    var versionCode: Int = 0
    var downloadUrl: String? = null
    var downloadMd5: String? = null
    var downloadSize: Int = 0
    var md5: String? = null
    var title: String? = null
    var titleAlt: String? = null
    var iconUrl: String? = null
    var brief: String? = null
    var category: String? = null
    var signature: String? = null
    var flags: Int = 0
    /**
     * Holds milliseconds since the epoch when built from a FileMeta, and the stored ts value when
     * built from a cursor.
     */
    var timestamp: Long = 0
    var nightIconUrl: String? = null
    var nightTitle: String? = null
    var nightSubtitle: String? = null
    var actionLabel: String? = null
    var actionIcon: String? = null

    /**
     * Each getColumnIndex lookup uses a name that PluginDao.replaceAll writes; category comes from
     * column a and signature from column s.
     */
    constructor(cursor: Cursor) {
        this.packageName = cursor.getString(cursor.getColumnIndex("p"))
        this.versionName = cursor.getString(cursor.getColumnIndex("vn"))
        this.versionCode = cursor.getInt(cursor.getColumnIndex("vc"))
        this.downloadUrl = cursor.getString(cursor.getColumnIndex("d_u"))
        this.downloadMd5 = cursor.getString(cursor.getColumnIndex("d_m"))
        this.downloadSize = cursor.getInt(cursor.getColumnIndex("d_s"))
        this.md5 = cursor.getString(cursor.getColumnIndex("m_d"))
        this.title = cursor.getString(cursor.getColumnIndex("t1"))
        this.titleAlt = cursor.getString(cursor.getColumnIndex("t2"))
        this.iconUrl = cursor.getString(cursor.getColumnIndex("i_u"))
        this.brief = cursor.getString(cursor.getColumnIndex("b"))
        this.category = cursor.getString(cursor.getColumnIndex("a"))
        this.flags = cursor.getInt(cursor.getColumnIndex("f"))
        this.timestamp = cursor.getLong(cursor.getColumnIndex("ts"))
        this.nightIconUrl = cursor.getString(cursor.getColumnIndex("n_i_u"))
        this.nightTitle = cursor.getString(cursor.getColumnIndex("n_t1"))
        this.nightSubtitle = cursor.getString(cursor.getColumnIndex("n_t2"))
        this.actionLabel = cursor.getString(cursor.getColumnIndex("a_l"))
        this.actionIcon = cursor.getString(cursor.getColumnIndex("a_i"))
        this.signature = cursor.getString(cursor.getColumnIndex("s"))
    }

    /**
     * The field pairs do not follow their names: path gives packageName, size gives versionCode,
     * mimetype gives versionName, hash gives downloadUrl and revision gives flags. Code that
     * changes either side must keep this mapping in step.
     */
    constructor(info: FileMeta) {
        this.packageName = info.path()
        this.versionCode = info.size()
        this.versionName = info.mimetype()
        this.downloadUrl = info.hash()
        this.downloadMd5 = info.datetime()
        this.downloadSize = info.flags()
        this.md5 = info.owner()
        this.title = info.group()
        this.titleAlt = info.alias()
        this.iconUrl = info.extra()
        this.brief = info.digest()
        this.category = info.tag()
        this.signature = info.source()
        this.nightIconUrl = info.target()
        this.nightTitle = info.comment()
        this.nightSubtitle = info.location()
        this.actionLabel = info.note()
        this.actionIcon = info.label()
        this.flags = info.revision()

        // Set to the time of construction, so two records built from the same FileMeta can differ
        // in timestamp.
        this.timestamp = System.currentTimeMillis()
    }
}
