/*
 * Holds the SQL that creates the push SDK's two tables: push_messages for received messages and
 * keyvalue for string pairs. IF NOT EXISTS lets each statement run again without error.
 */
package com.peltevio.sdk.push.data;

import android.database.sqlite.SQLiteDatabase;

public class DbStructure {

	public static class PushMessageDb {
		public static void createDb(SQLiteDatabase db) {
			// A row inserted without msg_status gets -1.
			db.execSQL("CREATE TABLE IF NOT EXISTS push_messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT,"
					+ " msg_module INTEGER, msg_type INTEGER, msg_body TEXT, msg_remotetime INTEGER, msg_expire INTEGER,"
					+ " msg_localexpire INTEGER, msg_servertime INTEGER, msg_status INTEGER DEFAULT -1)");
		}
	}

	public static class KeyValueDb {
		public static void createDb(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS keyvalue (key TEXT PRIMARY KEY, value TEXT)");
		}
	}
}
