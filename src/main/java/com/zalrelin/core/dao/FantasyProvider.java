/*
 * Exposes FantasyDB and a string preference store to other processes as a content provider.
 * onCreate registers the paths under the authority from FantasyPref, opens FantasyDB and registers
 * the syncer. query and insert route by matched path, while bulkInsert, update and delete pass
 * every URI straight to FantasyDB. applyBatch runs a batch inside one SQLite transaction, and call
 * keeps an in-memory string map for the safe-value methods that FantasyDao uses.
 */
package com.zalrelin.core.dao;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.zalrelin.core.FantasyCore;
import com.zalrelin.core.sync.FantasySyncer;

import java.util.ArrayList;
import java.util.Map;

import org.obvabex.common.utils.FantasyPref;

public class FantasyProvider extends ContentProvider {
    public static final String TAG = "Fantasy.MagicProvider";
    public static final boolean DEBUG = false;

    /**
     * Static and shared by every instance; paths are added in onCreate, so no URI matches before
     * onCreate has run.
     */
    public static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    public static final int INT_QUERY = 1001;
    public static final int INT_QUERY_UPLOAD = 1002;
    public static final int INT_INSERT = 1003;

    public static final int PREF_STRING_QUERY_ACTION = 2001;
    public static final int PREF_STRING_INSERT_ACTION = 2002;
    public static final int PREF_STRING_PROBE_ACTION = 2003;

    public static final String ACTION_DB_CHANGED = "fantasy_db_changed";
    public static final byte[] sLock = new byte[0];
    public static String[] PREFERENCE_COLUMNS = {"value"};

    public static final String METHOD_NOTIFY_CHANGED = "method_notify_changed";
    public FantasyDB fantasyDb;

    public static final String FANTASY_CALL_ACTION = "fantasy_call"; // 聚合数据库跨进程调用使用的请求Uri
    /**
     * Lives only in this process's memory and is reached from call, which may run on several
     * binder threads, so every access holds sSafeValueLock because ArrayMap is not thread-safe.
     */
    public static Map<String, String> safeValues = new ArrayMap<>();
    public static final byte[] sSafeValueLock = new byte[0];
    public static final String SET_SAFE_VALUE = "set_safe_value";
    public static final String GET_SAFE_VALUE = "get_safe_value";

    public static final String getFantasyUri(Context context, String mode) {
        return "content://" + FantasyPref.getAuthority(context) + "/" + mode + "/";
    }

    @Override
    public boolean onCreate() {
        // 标记当前处于Provider所在进程
        FantasyPref.PROVIDER_PROCESS = true;

        Context context = getContext();
        FantasyCore.setContext(context);

        String authority = FantasyPref.getAuthority(context);
        sUriMatcher.addURI(authority, "query", INT_QUERY);
        sUriMatcher.addURI(authority, "query_upload", INT_QUERY_UPLOAD);
        sUriMatcher.addURI(authority, "insert", INT_INSERT);

        sUriMatcher.addURI(authority, "pref_string/*/*", PREF_STRING_QUERY_ACTION);
        // FantasyPref.hasFantasyProvider probes "pref_string/" and needs a cursor back.
        sUriMatcher.addURI(authority, "pref_string", PREF_STRING_PROBE_ACTION);
        sUriMatcher.addURI(authority, "pref_string_insert", PREF_STRING_INSERT_ACTION);
        fantasyDb = FantasyDB.getInstance(context);

        FantasySyncer.get().register(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (sUriMatcher.match(uri)) {
            // 数据库cursor查询
            case INT_QUERY:
            case INT_QUERY_UPLOAD:
                return fantasyDb.query(uri, projection, selection, selectionArgs, sortOrder);
            // sharePreferce cursor查询
            case PREF_STRING_QUERY_ACTION:
                if (checkPrefUri(uri)) {
                    // Segment 0 is pref_string, 1 is the preference name and 2 is the key; a URI
                    // with any other segment count falls through to null.
                    String name = uri.getPathSegments().get(1);
                    String key = uri.getPathSegments().get(2);
                    return buildCursor(FantasyPref.SharePrefLocal.getString(getContext(), name, key));
                }
                break;
            case PREF_STRING_PROBE_ACTION:
                return new MatrixCursor(PREFERENCE_COLUMNS, 0);
            default:
                break;
        }
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        switch (sUriMatcher.match(uri)) {
            case INT_INSERT:
                return fantasyDb.insert(uri, values);
            case PREF_STRING_INSERT_ACTION:
                // Expects the columns key and value; this path returns null even after storing,
                // with no row URI.
                String key = values.getAsString("key");
                String value = values.getAsString("value");
                FantasyPref.SharePrefLocal.setString(getContext(), key, value);
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        // Every URI reaches FantasyDB regardless of the matcher, unlike in query and insert.
        return fantasyDb.bulkInsert(uri, values);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return fantasyDb.delete(uri, selection, selectionArgs);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return fantasyDb.update(uri, values, selection, selectionArgs);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    private <T> MatrixCursor buildCursor(T value) {
        MatrixCursor c = new MatrixCursor(PREFERENCE_COLUMNS, 1);
        c.newRow().add(value);
        return c;
    }

    /**
     * 校验pref请求路径Uri
     * path：pref_string/name/key
     */
    private boolean checkPrefUri(Uri uri) {
        return uri != null && uri.getPathSegments().size() == 3;
    }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase database = fantasyDb.getSqlite();
        if (database == null) {
            return new ContentProviderResult[0];
        }
        // super.applyBatch applies each operation through this provider's own update, insert and
        // delete while the transaction is open. If one throws, setTransactionSuccessful is skipped
        // and endTransaction rolls back.
        database.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            database.setTransactionSuccessful();
            return results;
        } finally {
            database.endTransaction();
        }
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        if (METHOD_NOTIFY_CHANGED.equals(method)) {
            // 通知有数据更新
            Uri uri = Uri.parse(FANTASY_CALL_ACTION);
            getContext().getContentResolver().notifyChange(uri, null);
        } else if (SET_SAFE_VALUE.equals(method)) {
            // Stores nothing unless arg is non-empty and the bundle holds a string under that same
            // name; returns null either way.
            if (extras != null && !TextUtils.isEmpty(arg) && extras.containsKey(arg)) {
                String boolValue = extras.getString(arg);
                if (boolValue != null) {
                    synchronized (sSafeValueLock) {
                        safeValues.put(arg, boolValue);
                    }
                }
            }
            return null;
        } else if (GET_SAFE_VALUE.equals(method)) {
            // Always returns a bundle, empty when the name was never set, which FantasyDao reads
            // as its default value.
            Bundle result = new Bundle();
            synchronized (sSafeValueLock) {
                String value = safeValues.get(arg);
                if (value != null) {
                    result.putString(arg, value);
                }
            }
            return result;
        }
        return super.call(method, arg, extras);
    }
}
