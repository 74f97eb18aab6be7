/*
 * Base for DAOs over one SQLiteDatabase, giving subclasses a transaction end and a cursor close
 * that swallow errors, so they can sit in finally blocks.
 */
package org.dorravio.library.cache.dao

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import org.obvabex.common.utils.ResourceUtil

abstract class BaseDao(val db: SQLiteDatabase) {

    val mDatabase: SQLiteDatabase get() = db
    val database: SQLiteDatabase get() = db

    /**
     * Ends the transaction only if one is open; without a prior setTransactionSuccessful, SQLite
     * rolls it back.
     */
    fun endTransactionSafely() {
        try {
            if (db.inTransaction()) {
                db.endTransaction()
            }
        } catch (e: Exception) {
        }
    }

    companion object {

        fun closeCursor(cursor: Cursor?) {
            if (cursor == null) return
            // Cursor is Closeable from API 16 on
            if (Build.VERSION.SDK_INT >= 16) {
                ResourceUtil.closeQuietly(cursor)
            } else {
                try {
                    cursor.close()
                } catch (e: Exception) {
                }
            }
        }

    }
}
