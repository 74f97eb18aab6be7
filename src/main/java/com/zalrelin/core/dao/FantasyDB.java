/*
 * Wraps one SQLite database as a process-wide singleton and offers content-provider style query,
 * insert, bulk insert, update and delete on its data table. Each write that changes rows posts a
 * change notification on the db-changed uri; reads do not. When the database cannot be opened,
 * operations return null or 0 instead of throwing.
 */
package com.zalrelin.core.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.obvabex.common.utils.FantasyPref;

/**
 * Holds the item table f_d; every write notifies {@link #getDbChangedUri(Context)}, which
 * FantasySyncer watches to schedule an upload.
 */
public class FantasyDB implements FantasyDbConstant {

    public static final String DB_NAME = "fantasy.db";
    public static final int DB_VERSION = 1;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FantasyDB sInstance;

    private final Context mContext;
    private final SQLiteOpenHelper mHelper;

    private FantasyDB(Context context) {
        // The application context is kept so the singleton does not hold an activity or a service
        // alive.
        mContext = context.getApplicationContext();
        mHelper = new SQLiteOpenHelper(mContext, DB_NAME, null, DB_VERSION, new FantasyDatabaseErrorHandler()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(CREATE_DATA_TABLE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static FantasyDB getInstance(Context context) {
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two racing threads from both building one.
        if (sInstance == null) {
            synchronized (FantasyDB.class) {
                if (sInstance == null) {
                    sInstance = new FantasyDB(context);
                }
            }
        }
        return sInstance;
    }

    public static Uri getDbChangedUri(Context context) {
        return Uri.parse(FantasyPref.getFantasyUri(context, FantasyProvider.ACTION_DB_CHANGED));
    }

    /**
     * Any failure to open the database is swallowed and reported as null, which each operation
     * below checks.
     */
    public SQLiteDatabase getSqlite() {
        try {
            return mHelper.getWritableDatabase();
        } catch (Exception e) {
            return null;
        }
    }

    private void notifyChanged() {
        mContext.getContentResolver().notifyChange(getDbChangedUri(mContext), null);
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = getSqlite();
        if (db == null) {
            return null;
        }
        return db.query(TABLE_DATA, projection, selection, selectionArgs, null, null, sortOrder);
    }

    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = getSqlite();
        if (db == null || values == null) {
            return null;
        }
        // On a constraint conflict the existing row is replaced instead of the insert failing; -1
        // still signals an error.
        long id = db.insertWithOnConflict(TABLE_DATA, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            return null;
        }
        notifyChanged();
        // The new row id is appended to the caller's uri as a path segment.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = getSqlite();
        if (db == null || values == null) {
            return 0;
        }
        int count = 0;
        // All rows go in one transaction. A row whose insert returns -1 is skipped and not
        // counted, while an exception ends the loop and rolls back the whole batch. One
        // notification covers all inserted rows.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insertWithOnConflict(TABLE_DATA, null, value, SQLiteDatabase.CONFLICT_REPLACE) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChanged();
        }
        return count;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getSqlite();
        if (db == null) {
            return 0;
        }
        int count = db.delete(TABLE_DATA, selection, selectionArgs);
        // Observers are notified only when at least one row was removed, so a selection that
        // matches nothing sends no notification.
        if (count > 0) {
            notifyChanged();
        }
        return count;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getSqlite();
        if (db == null) {
            return 0;
        }
        int count = db.update(TABLE_DATA, values, selection, selectionArgs);
        if (count > 0) {
            notifyChanged();
        }
        return count;
    }
}
