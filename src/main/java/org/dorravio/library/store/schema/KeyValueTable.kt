/*
 * Defines table a, holding blob values under text keys; k is not unique, so duplicate keys are
 * allowed, and onUpgrade leaves an existing table unchanged.
 */
package org.dorravio.library.store.schema

import android.database.sqlite.SQLiteDatabase

class KeyValueTable : DbTable {

    override fun getCreateSql(): String {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " (_id INTEGER PRIMARY KEY," +
            "k TEXT ," +
            "v BLOB," +
            "a INTEGER," +
            "v_c INTEGER," +
            "m_n TEXT," +
            "ut INTEGER" +
            ");"
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    companion object {
        const val TABLE_NAME = "a"
    }
}
