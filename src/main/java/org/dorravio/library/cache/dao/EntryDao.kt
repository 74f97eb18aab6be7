/*
 * Stores, updates, counts and reads cached key/value entries in table "a", where each row is
 * identified by k together with the module column m_n. Values are written and read as
 * XOR-transformed blobs through CacheEntry.XorCodec. Module names always pass through
 * ModuleRecord.ModuleCodec.encode before they are stored or matched, so every query must encode
 * the same way for rows to match. The three write methods each run one transaction under a lock on
 * the EntryDao class, which all instances share; the read methods take no lock. Every method
 * swallows exceptions, and readers then fall back to null, an empty collection or zero.
 */
package org.dorravio.library.cache.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import org.dorravio.library.cache.model.CacheEntry
import org.dorravio.library.cache.model.ModuleRecord

class EntryDao(db: SQLiteDatabase) : BaseDao(db) {

    /**
     * Inserts entries that have no row for their key and module, and rewrites the whole row when
     * the stored decoded value differs. It leaves the row untouched when the values are equal, so
     * a change in type or updateTime alone is not written. A null or empty list returns before the
     * lock is taken.
     */
    fun upsertAll(entries: List<CacheEntry>?) {
        if (entries == null || entries.isEmpty())
            return
        synchronized(EntryDao::class.java) {
            try {
                mDatabase.beginTransaction()
                for (entry in entries) {
                    // The lookup runs inside the same transaction; a lookup error also yields
                    // null, which leads to an insert rather than an update.
                    val value = getValueForModule(entry.name, entry.key)
                    if (value == null) {
                        mDatabase.insert(
                            "a",
                            null,
                            entry.toContentValues()
                        )
                    } else if (!TextUtils.equals(entry.value, value)) {
                        mDatabase.update(
                            "a", entry.toContentValues(),
                            "k=? AND m_n=?", arrayOf(entry.key, ModuleRecord.ModuleCodec
                                .encode(entry.name))
                        )
                    }
                }
                // Reached only when no exception escaped the loop; otherwise endTransactionSafely
                // runs on a transaction never marked successful.
                mDatabase.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                super.endTransactionSafely()
            }
        }
    }

    /**
     * Increment count of key.
     */
    fun incrementCounts(hits: Map<String, Int>?) {
        // Adds each increment to the v_c column of rows matching the key in any module; keys with
        // no row are skipped, not inserted. Example: a stored 3 plus an increment of 2 writes 5. A
        // null or empty map returns before the lock is taken.
        if (hits == null || hits.isEmpty())
            return
        synchronized(EntryDao::class.java) {
            try {
                mDatabase.beginTransaction()
                for ((key, increment) in hits) {
                    val orig: Int
                    var cursor: Cursor? = null
                    // A per-key try, so a failing key is skipped and the remaining keys still run
                    // in the same transaction.
                    try {
                        cursor = mDatabase.query(
                            "a", arrayOf("v_c"),
                            "k=?", arrayOf(key), null, null, null
                        )
                        if (cursor?.moveToFirst() == true) {
                            // Only the first matching row's count is read, but the update below
                            // writes orig + increment to every row with this key, across all
                            // modules.
                            orig = cursor.getInt(0)
                            val values = ContentValues()
                            values.put("v_c", orig + increment)
                            mDatabase.update(
                                "a", values, "k=?",
                                arrayOf(key)
                            )
                        }
                    } catch (e: Exception) {
                    } finally {
                        BaseDao.closeCursor(cursor)
                    }
                }
                mDatabase.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                super.endTransactionSafely()
            }
        }
    }

    /**
     * Deletes the row for each entry's key and encoded module in one transaction; entries with no
     * matching row delete nothing.
     */
    fun deleteAll(entries: List<CacheEntry>?) {
        if (entries == null || entries.isEmpty())
            return
        synchronized(EntryDao::class.java) {
            try {
                mDatabase.beginTransaction()
                for (entry in entries) {
                    mDatabase.delete(
                        "a", "k=? AND m_n=?",
                        arrayOf(entry.key, ModuleRecord.ModuleCodec.encode(entry.name))
                    )
                }
                mDatabase.setTransactionSuccessful()
            } catch (e: Exception) {
            } finally {
                super.endTransactionSafely()
            }
        }
    }

    /**
     * Get the value of attribute key.
     */
    fun getValue(key: String): String? {
        // Matches the key in any module and returns the first row's decoded value; the result is
        // null when the key is absent or the query fails.
        var value: String? = null
        var cursor: Cursor? = null
        try {
            cursor = mDatabase.query(
                "a", arrayOf("v"), "k=?", arrayOf(key),
                null, null, null
            )
            if (cursor?.moveToFirst() == true) {
                val v = cursor.getBlob(0)
                value = CacheEntry.XorCodec.decodeBytes(v)
            }
        } catch (e: Exception) {
        } finally {
            BaseDao.closeCursor(cursor)
        }
        return value
    }

    /**
     * Performs the same lookup as getValue but narrowed to one module; upsertAll uses it to choose
     * between insert, update and skip.
     */
    private fun getValueForModule(module: String, key: String): String? {
        var value: String? = null
        var cursor: Cursor? = null
        try {
            cursor = mDatabase.query(
                "a", arrayOf("v"),
                "k=? AND m_n=?", arrayOf(key, ModuleRecord.ModuleCodec.encode(module)),
                null, null, null
            )
            if (cursor?.moveToFirst() == true) {
                val v = cursor.getBlob(0)
                value = CacheEntry.XorCodec.decodeBytes(v)
            }
        } catch (e: Exception) {
        } finally {
            BaseDao.closeCursor(cursor)
        }
        return value
    }

    /**
     * Get attribute keys and values of module.
     */
    fun getValuesByModule(module: String, updateTime: Long): Map<String, String> {
        // Maps key to decoded value for rows of the module whose ut equals updateTime exactly,
        // passed as its decimal string; rows from other update times are excluded. When keys
        // repeat, the last row read wins.
        val result = HashMap<String, String>()
        var cursor: Cursor? = null
        try {
            cursor = mDatabase.query(
                "a",
                arrayOf("k", "v"),
                "m_n=? AND ut=?",
                arrayOf(
                    ModuleRecord.ModuleCodec.encode(module),
                    updateTime.toString()
                ),
                null, null, null
            )
            if (cursor?.moveToFirst() == true) {
                do {
                    val key = cursor.getString(0)
                    val value = CacheEntry.XorCodec.decodeBytes(cursor.getBlob(1))
                    result[key] = value
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
        } finally {
            BaseDao.closeCursor(cursor)
        }
        return result
    }

    /**
     * Get top 100 entries.
     */
    fun getTopEntries(): List<CacheEntry.EntryParcel> {
        val results = ArrayList<CacheEntry.EntryParcel>()
        var cursor: Cursor? = null
        try {
            // Selects only rows with a positive v_c, highest first, capped at 100 by the limit
            // argument. Values stay encoded until the EntryParcel constructor decodes them.
            cursor = mDatabase.query(
                "a",
                arrayOf("k", "v"),
                "v_c>0",
                null, null, null,
                "v_c DESC", "100"
            )
            if (cursor?.moveToFirst() == true) {
                do {
                    results.add(
                        CacheEntry.EntryParcel(
                            cursor.getString(0),
                            cursor.getBlob(1)
                        )
                    )
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
        } finally {
            BaseDao.closeCursor(cursor)
        }
        return results
    }

    fun count(): Int {
        var count = 0
        var cursor: Cursor? = null
        try {
            // Counts through the cursor's row count rather than SQL COUNT; an empty table and a
            // failed query both give 0.
            cursor = mDatabase.query(
                "a", arrayOf("k"),
                null, null, null, null, null, null
            )
            if (cursor?.moveToFirst() == true) {
                count = cursor.count
            }
        } catch (e: Exception) {
        } finally {
            BaseDao.closeCursor(cursor)
        }
        return count
    }

    companion object
}
