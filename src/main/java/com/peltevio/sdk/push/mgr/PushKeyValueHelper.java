/*
 * Key-value store on the keyvalue table, cached in a process-wide ConcurrentHashMap. Reads load
 * the whole table into the cache when the cache is empty, then answer from memory. Writes change
 * the cache first, then the table, and roll the cache back if the table write fails.
 */
package com.peltevio.sdk.push.mgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltevio.sdk.push.data.DbHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Key-value store backed by the "keyvalue" table, cached in memory.
 */
public class PushKeyValueHelper {
    public static final String TAG = "PushKeyValueHelper";
    public static final String KEY = "key";
    public static final String VALUE = "value";

    public static final String KEY_FCM_TOKEN = "_fcm_token";
    public static final String KEY_FCM_REFRESH_TOKEN = "_fcm_refresh_token";
    public static final String KEY_CLIENT_ID = "_client_id";
    public static final String KEY_VC = "_vc";
    public static final String KEY_PUSH_SERVER_TIME = "_server_time";

    public static final String KEY_BIND_TIME = "_bind_time";

    /**
     * Empty means not yet loaded, so awaitLoaded queries the table again whenever the map holds
     * nothing. A null key or value can't enter this map, so put returns false for either one
     * without writing.
     */
    public static Map<String, String> mSPHashMap = new ConcurrentHashMap<String, String>();

    /**
     * Returns null for an unknown key; the first call loads the table before the lookup.
     */
    public static String get(Context context, String key) {
        awaitLoaded(DbHelper.getReadableDB(context));
        return mSPHashMap.get(key);
    }

    /**
     * Both this method and awaitLoaded synchronize on the class, so a load and a put never
     * interleave.
     */
    public static synchronized boolean put(Context context, String key, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put(KEY, key);
            values.put(VALUE, value);
            SQLiteDatabase sqLiteDatabase = DbHelper.getWritableDB(context);
            // Loading first stops the cache from looking loaded with only this key in it, which
            // would keep awaitLoaded from reading the other rows.
            if (mSPHashMap.isEmpty()) awaitLoaded(sqLiteDatabase);
            String previous = mSPHashMap.put(key, value);
            // Replace keeps one row per key; on failure the cached value is restored and the
            // method returns false.
            try {
                sqLiteDatabase.replaceOrThrow("keyvalue", null, values);
                return true;
            } catch (Throwable e) {
                if (previous == null) mSPHashMap.remove(key); else mSPHashMap.put(key, previous);
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Copies each row's key and value into the cache. An exception mid-read stops the load but
     * keeps the rows already added, and the cursor is closed in every case.
     */
    public static synchronized void awaitLoaded(SQLiteDatabase sqLiteDatabase) {
        if (mSPHashMap.isEmpty()) {
            Cursor cursor = sqLiteDatabase.query("keyvalue", null, null, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            String key = cursor.getString(cursor.getColumnIndex(KEY));
                            String value = cursor.getString(cursor.getColumnIndex(VALUE));
                            mSPHashMap.put(key, value);

                        } while (cursor.moveToNext());
                    }

                } catch (Exception e) {
                } finally {
                    cursor.close();
                }
            }
        }
    }
}
