/*
 * Contract for each table definition: its creation SQL and a version-upgrade hook.
 */
package org.dorravio.library.store.schema

import android.database.sqlite.SQLiteDatabase

interface DbTable {

    fun getCreateSql(): String

    fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)

}
