/*
 * Reads and writes FileRecord rows in the resource table, matching rows by file name in f_n.
 * Writes lock on the class object, so they run one at a time across all instances, and each runs
 * in one transaction that ends through endTransactionSafely. Every failure is swallowed, so a
 * failed write rolls back without telling the caller. Reads return whatever rows were collected
 * before a failure, or an empty list.
 */
package org.dorravio.library.cache.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import org.dorravio.library.cache.model.FileRecord
import org.dorravio.library.store.schema.ResourceTable

class ResourceDao(db: SQLiteDatabase) : BaseDao(db) {

    fun insertOrUpdateAll(records: List<FileRecord>?) {
        if (records == null || records.isEmpty()) {
            return
        }
        // Any exception skips setTransactionSuccessful, so the whole batch rolls back, not just
        // the failing record.
        synchronized(ResourceDao::class.java) {
            try {
                val now = System.currentTimeMillis()
                db.beginTransaction()
                for (record in records) {
                    // The table has no unique constraint on f_n, so this lookup is what keeps one
                    // row per file name; a failed lookup counts as absent and leads to an insert.
                    if (exists(record)) {
                        update(record)
                    } else {
                        db.insert(ResourceTable.TABLE_NAME, null, record.toContentValues())
                    }
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                endTransactionSafely()
            }
        }
    }

    fun insertOrUpdate(model: FileRecord?) {
        model ?: return
        synchronized(ResourceDao::class.java) {
            try {
                db.beginTransaction()
                if (exists(model)) {
                    update(model)
                } else {
                    db.insert(ResourceTable.TABLE_NAME, null, model.toContentValues())
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                endTransactionSafely()
            }
        }
    }

    private fun update(model: FileRecord) {
        val values = model.toContentValues()
        // Updates every row sharing the file name, so duplicate rows, if present, all get the same
        // values.
        db.update(ResourceTable.TABLE_NAME, values, "f_n=?", arrayOf(model.fileName))
    }

    fun queryAll(): List<FileRecord> {
        val list = mutableListOf<FileRecord>()
        var cursor: Cursor? = null
        try {
            cursor = db.query(ResourceTable.TABLE_NAME, null, null, null, null, null, null)
            if (cursor?.moveToFirst() == true) {
                do {
                    list.add(FileRecord(cursor))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
        } finally {
            closeCursor(cursor)
        }
        return list
    }

    fun queryUnsynced(): List<FileRecord> {
        val list = mutableListOf<FileRecord>()
        var cursor: Cursor? = null
        try {
            // Keeps rows whose st column is anything but 64; rows with a null st are also left
            // out, since SQL comparisons with null are never true.
            cursor = db.query(ResourceTable.TABLE_NAME, null, "st!=?", arrayOf("64"),
                null, null, null)
            if (cursor?.moveToFirst() == true) {
                do {
                    list.add(FileRecord(cursor))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
        } finally {
            closeCursor(cursor)
        }
        return list
    }

    private fun exists(model: FileRecord): Boolean {
        var found = false
        var cursor: Cursor? = null
        try {
            cursor = db.query(ResourceTable.TABLE_NAME, arrayOf("_id"), "f_n=?",
                arrayOf(model.fileName), null, null, null)
            if (cursor?.moveToFirst() == true) {
                found = true
            }
        } catch (e: Exception) {
            return false
        } finally {
            closeCursor(cursor)
        }
        return found
    }

    /**
     * Adds each count to the stored v_c, e.g. a stored 3 plus 2 writes 5; names with no row are
     * skipped, and a failure on one name is caught inside the loop so the others still commit.
     */
    fun incrementCounts(counts: Map<String, Int>?) {
        if (counts == null || counts.isEmpty()) return
        synchronized(ResourceDao::class.java) {
            try {
                db.beginTransaction()
                for ((fileName, value) in counts) {
                    var cursor: Cursor? = null
                    try {
                        cursor = db.query(ResourceTable.TABLE_NAME, arrayOf("v_c"), "f_n=?", arrayOf(fileName),
                            null, null, null)
                        if (cursor?.moveToFirst() == true) {
                            val exist = cursor.getInt(0)
                            val values = ContentValues()
                            values.put("v_c", value + exist)
                            db.update(ResourceTable.TABLE_NAME, values, "f_n=?", arrayOf(fileName))
                        }
                    } catch (e: Exception) {
                    } finally {
                        closeCursor(cursor)
                    }
                }
                db.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                endTransactionSafely()
            }
        }
    }

    fun queryTopNames(): List<String> {
        val topNames = mutableListOf<String>()
        var cursor: Cursor? = null
        try {
            // At most ten names with a positive v_c, highest first; null counts fail v_c>0 and are
            // left out.
            cursor = db.query(ResourceTable.TABLE_NAME, arrayOf("f_n"),
                "v_c>0", null, null, null, "v_c DESC", "10")
            if (cursor?.moveToFirst() == true) {
                do {
                    val name = cursor.getString(0)
                    topNames.add(name)
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
        } finally {
            closeCursor(cursor)
        }
        return topNames
    }

}
