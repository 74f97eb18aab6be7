/*
 * Keeps table "aa" as a full snapshot of a plugin list. replaceAll clears the table and writes
 * every PluginInfo in one transaction, under a lock on the PluginDao class. queryAll reads every
 * row back into PluginInfo objects. The column names written here must match those read by
 * PluginInfo's cursor constructor, for example t1 for title and n_t2 for nightSubtitle. Errors are
 * swallowed, so queryAll returns whatever rows it read before a failure.
 */
package org.dorravio.library.cache.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import org.dorravio.library.cache.model.PluginInfo

class PluginDao(db: SQLiteDatabase) : BaseDao(db) {

    /**
     * A null list returns without touching the table, but an empty list still deletes every row
     * and leaves the table empty.
     */
    fun replaceAll(infoList: List<PluginInfo>?) {
        if (infoList == null)
            return
        synchronized(PluginDao::class.java) {
            try {
                System.currentTimeMillis()
                mDatabase.beginTransaction()
                // The delete runs inside the same transaction as the inserts, so a failure partway
                // through the list leaves the whole transaction unmarked as successful.
                mDatabase.delete("aa", null, null)
                for (info in infoList) {
                    mDatabase.insert("aa", null, ContentValues().apply {
                        put("p", info.packageName)
                        put("vn", info.versionName)
                        put("vc", info.versionCode)
                        put("d_u", info.downloadUrl)
                        put("d_m", info.downloadMd5)
                        put("d_s", info.downloadSize)
                        put("m_d", info.md5)
                        put("t1", info.title)
                        put("t2", info.titleAlt)
                        put("i_u", info.iconUrl)
                        put("b", info.brief)
                        put("a", info.category)
                        put("f", info.flags)
                        put("ts", info.timestamp)
                        put("n_i_u", info.nightIconUrl)
                        put("n_t1", info.nightTitle)
                        put("n_t2", info.nightSubtitle)
                        put("a_l", info.actionLabel)
                        put("a_i", info.actionIcon)
                        put("s", info.signature)
                    })
                }
                mDatabase.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                super.endTransactionSafely()
            }
        }
    }

    fun queryAll(): List<PluginInfo> {
        val result = ArrayList<PluginInfo>()
        var cursor: Cursor? = null
        try {
            cursor = mDatabase.query(
                "aa", null, null, null, null, null,
                null
            )
            if (cursor?.moveToFirst() == true) {
                do {
                    // All columns are queried so the PluginInfo cursor constructor can find each
                    // one by name.
                    result.add(PluginInfo(cursor))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
        } finally {
            BaseDao.closeCursor(cursor)
        }
        return result
    }

    companion object {
        private val TAG = PluginDao::class.java.simpleName
    }
}
