/*
 * Defines table f, which ResourceDao reads and writes; f_n is not unique, so keeping one row per
 * file name relies on ResourceDao checking before each insert.
 */
package org.dorravio.library.store.schema

import android.database.sqlite.SQLiteDatabase

class ResourceTable : DbTable {

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Clears all rows only on an upgrade ending at exactly version 2, so going from version 1
        // straight to 3 keeps them.
        if (oldVersion < 2 && newVersion == 2) {
            db.delete(TABLE_NAME, null, null)
        }
    }

    override fun getCreateSql(): String {
        return "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME +
            " (_id INTEGER PRIMARY KEY," +
            "f_n TEXT," +
            "f_f_n TEXT," +
            "fs INTEGER," +
            "st INTEGER," +
            "d_u TEXT," +
            "d_m TEXT," +
            "d_s INTEGER," +
            "v_c INTEGER," +
            "m_d TEXT," +
            "a TEXT" +
            ");"
    }

    companion object {
        const val TABLE_NAME = "f"
    }
}
