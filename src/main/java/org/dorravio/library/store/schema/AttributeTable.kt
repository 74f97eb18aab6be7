/*
 * Defines the schema of table aa, where p is unique, so SQLite rejects an insert that repeats an
 * existing p. Creation uses IF NOT EXISTS and onUpgrade does nothing, so a changed column list
 * here does not reach a database that already has the table.
 */
package org.dorravio.library.store.schema

import android.database.sqlite.SQLiteDatabase

class AttributeTable : DbTable {

    override fun getCreateSql(): String {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " (_id INTEGER PRIMARY KEY," +
            "p TEXT UNIQUE," +
            "vn TEXT," +
            "vc INTEGER," +
            "d_u TEXT," +
            "d_m TEXT," +
            "d_s INTEGER," +
            "m_d TEXT," +
            "t1 TEXT," +
            "t2 TEXT," +
            "i_u TEXT," +
            "b TEXT," +
            "a TEXT," +
            "f INTEGER," +
            "ts INTEGER," +
            "n_i_u TEXT," +
            "n_t1 TEXT," +
            "n_t2 TEXT," +
            "a_l TEXT," +
            "a_i TEXT," +
            "s INTEGER" +
            ");"
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    companion object {
        const val TABLE_NAME = "aa"
    }
}
