/*
 * Wraps SQLiteOpenHelper around the app context so that the given table schemas are created when
 * the database is first opened and each schema is asked to upgrade itself when the version
 * changes. The two open methods return null instead of throwing, and the manager treats a null
 * database as a reason to skip its work.
 */
package org.dorravio.library.store

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.dorravio.library.store.schema.DbTable
import org.obvabex.common.impl.BaseXalContext

/**
 * 数据库的持有类
 */
class CacheDatabaseHelper(private val tableSchemas: List<DbTable>?, dbName: String) :
    SQLiteOpenHelper(BaseXalContext.getContext(), dbName, null, DATABASE_VERSION) {

    /**
     * Any exception raised while opening gives null here, including one rethrown from onCreate or
     * thrown by a schema's upgrade.
     */
    fun openWritableDatabase(): SQLiteDatabase? {
        return try {
            this.writableDatabase
        } catch (e: Exception) {
            null
        } finally {
        }
    }

    fun openReadableDatabase(): SQLiteDatabase? {
        return try {
            this.readableDatabase
        } catch (e: Exception) {
            null
        } finally {
        }
    }

    /**
     * A null schema list creates no tables; an exception from one table's SQL is rethrown, so the
     * creation is rolled back and retried on the next open.
     */
    override fun onCreate(db: SQLiteDatabase) {
        try {
            if (tableSchemas == null) {
                return
            }
            // Tables are created in list order, so a table whose SQL depends on another must come
            // after it in the list.
            for (tableSchema in tableSchemas) {
                db.execSQL(tableSchema.getCreateSql())
            }
        } catch (e: Exception) {
            throw e
        }
    }

    override fun onUpgrade(
        sqLiteDatabase: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {
        // Each schema receives both numbers, e.g. 1 and 2 when a database created at version 1 is
        // opened with DATABASE_VERSION 2.
        for (table in tableSchemas!!) {
            table.onUpgrade(sqLiteDatabase, oldVersion, newVersion)
        }
    }

    companion object {
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database the next time
         * it is opened.
         */
        const val DATABASE_VERSION = 2
    }
}
