/*
 * Keeps one metadata row per module in MetaTable, matching rows on the name encoded by
 * ModuleRecord.ModuleCodec and decoding it back when read. Writers run their loops in one
 * transaction under a lock on the ModuleDao class, so writes through different instances do not
 * interleave. Every method swallows exceptions: readers return what they gathered or null, and
 * writers leave the transaction unmarked as successful.
 */
package org.dorravio.library.cache.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import org.dorravio.library.cache.model.ModuleRecord
import org.dorravio.library.store.schema.MetaTable

/**
 * Module rows of table m_t, keyed by the encoded module name in m_n.
 */
class ModuleDao(db: SQLiteDatabase) : BaseDao(db) {

    fun queryAll(): List<ModuleRecord> {
        val result = ArrayList<ModuleRecord>()
        var cursor: Cursor? = null
        try {
            // The column order here fixes the indices 0 to 4 read below.
            cursor = db.query(MetaTable.TABLE_NAME, arrayOf("m_n", "c3", "d", "l_s_t", "m_i"),
                null, null, null, null, null)
            if (cursor?.moveToFirst() == true) {
                do {
                    // A null d column becomes an empty string, so the record never holds null
                    // there.
                    result.add(ModuleRecord(ModuleRecord.ModuleCodec.decode(cursor.getString(0)),
                        cursor.getInt(1), cursor.getString(2) ?: "", cursor.getLong(3), cursor.getInt(4)))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
        } finally {
            // Runs on success and failure alike, so a query error still returns the rows read
            // before it.
            closeCursor(cursor)
        }
        return result
    }

    fun upsertAll(records: List<ModuleRecord>?) {
        // Null or empty input returns before the lock or a transaction is taken.
        if (records == null || records.isEmpty()) return
        synchronized(ModuleDao::class.java) {
            try {
                db.beginTransaction()
                for (record in records) {
                    val values = record.toContentValues()
                    // Update first and insert only when no row matched, so saving a module again
                    // updates its row instead of adding another.
                    if (db.update(MetaTable.TABLE_NAME, values, "m_n=?",
                            arrayOf(ModuleRecord.ModuleCodec.encode(record.moduleName))) == 0) {
                        db.insert(MetaTable.TABLE_NAME, null, values)
                    }
                }
                // Skipped if any statement throws, which leaves the transaction not marked
                // successful.
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                endTransactionSafely()
            }
        }
    }

    fun deleteAll(records: List<ModuleRecord>?) {
        if (records == null || records.isEmpty()) return
        synchronized(ModuleDao::class.java) {
            try {
                db.beginTransaction()
                for (record in records) {
                    db.delete(MetaTable.TABLE_NAME, "m_n=?", arrayOf(ModuleRecord.ModuleCodec.encode(record.moduleName)))
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                endTransactionSafely()
            }
        }
    }

    /**
     * Stamps l_s_t only, so the crc and digest the last response saved stay in place.
     */
    fun updateSyncTime(records: List<ModuleRecord>?) {
        if (records == null || records.isEmpty()) return
        synchronized(ModuleDao::class.java) {
            try {
                db.beginTransaction()
                for (record in records) {
                    val values = ContentValues()
                    values.put("l_s_t", record.lastSyncTime)
                    db.update(MetaTable.TABLE_NAME, values, "m_n=?", arrayOf(ModuleRecord.ModuleCodec.encode(record.moduleName)))
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                endTransactionSafely()
            }
        }
    }

    /**
     * The encoded name of the module synced longest ago, the one to evict first, or null.
     */
    fun queryModuleName(): String? {
        var cursor: Cursor? = null
        try {
            // Sorted by l_s_t ascending with limit 1, so the smallest sync time wins; the name is
            // returned still encoded.
            cursor = db.query(MetaTable.TABLE_NAME, arrayOf("m_n"), null, null, null, null, "l_s_t ASC", "1")
            if (cursor?.moveToFirst() == true) {
                return cursor.getString(0)
            }
        } catch (e: Exception) {
        } finally {
            closeCursor(cursor)
        }
        return null
    }
}
