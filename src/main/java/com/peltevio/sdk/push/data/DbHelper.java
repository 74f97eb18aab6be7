/*
 * Opens the SQLite database push_db at schema version 1 through one shared SQLiteOpenHelper,
 * created on first use by the static accessors; the first open builds both tables.
 */
package com.peltevio.sdk.push.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
	public static final int VERSION = 1;
	public static final String DB_NAME = "push_db";
	public static DbHelper mDBHelper;

	public static synchronized DbHelper getDBHelper(Context context) {
		// Synchronized, so threads racing here share a single helper.
		if (mDBHelper == null) {
			mDBHelper = new DbHelper(context);
		}
		return mDBHelper;
	}

	public static SQLiteDatabase getReadableDB(Context context) {
		return getDBHelper(context).getReadableDatabase();
	}

	public static SQLiteDatabase getWritableDB(Context context) {
		return getDBHelper(context).getWritableDatabase();
	}

	public DbHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both tables are created in one transaction; if either createDb call throws, the
		// transaction is not marked successful and neither table is kept.
		db.beginTransaction();
		DbStructure.PushMessageDb.createDb(db);
		DbStructure.KeyValueDb.createDb(db);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
