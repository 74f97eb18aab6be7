/*
 * Defines the m_t table; no column is unique, and since onUpgrade does nothing and creation uses
 * IF NOT EXISTS, an existing table keeps its old columns.
 */
package org.dorravio.library.store.schema

import android.database.sqlite.SQLiteDatabase

class MetaTable : DbTable {

    override fun getCreateSql(): String {
        return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            "_id INTEGER PRIMARY KEY, " +
            "m_n TEXT, " +
            "m_i INTEGER, " +
            "l_s_t INTEGER, " +
            "c3 INTEGER, " +
            "d TEXT" + ");"
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    companion object {
        const val TABLE_NAME = "m_t"
    }

}
