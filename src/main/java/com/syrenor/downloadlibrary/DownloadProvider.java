/*
 * Stores download tasks in one SQLite table and serves them through a content provider whose
 * authority is built from the package name. Each call first resolves its uri in where(), which
 * passes the caller's selection through for the collection uri or adds an "_id=?" filter for an
 * item uri. Inserts fold the header values into one column and fill in lastmod before writing.
 * Inserts and updates that change rows then go through changed(), while deletes only notify
 * observers.
 */
package com.syrenor.downloadlibrary;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The task table behind {@link Downloads.Impl#getContentUri}. Request headers ("http_header_N"
 * values) are kept together, one per line, in "headers". Every insert or update wakes the worker.
 */
public class DownloadProvider extends ContentProvider {
    /**
     * Match codes returned by matcher: ALL for the whole collection, ONE for a single row
     * addressed by its numeric id.
     */
    public static final int ALL = 1;
    public static final int ONE = 2;

    public UriMatcher matcher;
    public SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        String authority = Downloads.Impl.getAuthority(getContext());
        matcher.addURI(authority, "my_downloads", ALL);
        matcher.addURI(authority, "my_downloads/#", ONE);
        // Database version 1; rows inserted without byte counts start with total_bytes -1 and
        // current_bytes 0.
        helper = new SQLiteOpenHelper(getContext(), "syrenor_downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + Downloads.Impl.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " uri TEXT, is_public_api INTEGER, notificationpackage TEXT, destination INTEGER,"
                        + " hint TEXT, _data TEXT, referer TEXT, scanned INTEGER, title TEXT, description TEXT,"
                        + " mimetype TEXT, video_cover TEXT, video_duration TEXT, visibility INTEGER,"
                        + " allowed_network_types INTEGER, allow_roaming INTEGER,"
                        + " is_visible_in_downloads_ui INTEGER, total_bytes INTEGER DEFAULT -1,"
                        + " current_bytes INTEGER DEFAULT 0, status INTEGER, download_thread_num INTEGER DEFAULT 1,"
                        + " download_type INTEGER DEFAULT 0, is_move_file INTEGER DEFAULT 0, useragent TEXT,"
                        + " control INTEGER DEFAULT 0, errorMsg TEXT, lastmod INTEGER, mediaprovider_uri TEXT,"
                        + " threads_msg TEXT, origin_path TEXT, remark TEXT, deleted INTEGER DEFAULT 0,"
                        + " numfailed INTEGER DEFAULT 0, etag TEXT, headers TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Adds the id of an item uri to the selection. */
    private String where(Uri uri, String selection, List<String> args) {
        // Example: item uri ".../my_downloads/5" with selection "status=?" and args ["190"] gives
        // "_id=? AND (status=?)" with args ["5", "190"]. The id goes to index 0 because its
        // placeholder comes first. The caller's selection is bracketed so an OR inside it cannot
        // get past the id test. Any uri outside the two registered patterns is rejected with
        // IllegalArgumentException.
        int match = matcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        if (match == ALL) {
            return selection;
        }
        args.add(0, String.valueOf(ContentUris.parseId(uri)));
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    /**
     * Copies the caller's array into a growable list so where() can insert the id argument; null
     * gives an empty list.
     */
    private static List<String> list(String[] args) {
        List<String> list = new ArrayList<>();
        if (args != null) {
            for (String a : args) {
                list.add(a);
            }
        }
        return list;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = list(selectionArgs);
        String where = where(uri, selection, args);
        Cursor cursor = helper.getReadableDatabase().query(Downloads.Impl.TABLE, projection, where,
                args.toArray(new String[0]), null, null, sortOrder);
        // Registers the uri on the cursor, so notifyChange calls for it make this cursor's
        // observers reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Any uri other than an item uri, unknown ones included, reports the directory type.
        return matcher.match(uri) == ONE ? "vnd.android.cursor.item/download" : "vnd.android.cursor.dir/download";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Header keys are removed from the copy while the loop walks the original's key set, so
        // the removals never disturb the loop. Each header value becomes one newline-terminated
        // line, in key-set order: "A: 1" and "B: 2" give "A: 1\nB: 2\n".
        ContentValues row = new ContentValues(values);
        StringBuilder headers = new StringBuilder();
        for (String key : values.keySet()) {
            if (key.startsWith("http_header_")) {
                headers.append(values.getAsString(key)).append('\n');
                row.remove(key);
            }
        }
        if (headers.length() > 0) {
            row.put("headers", headers.toString());
        }
        // A lastmod supplied by the caller is kept; otherwise the row is stamped with the current
        // time in milliseconds.
        if (!row.containsKey("lastmod")) {
            row.put("lastmod", System.currentTimeMillis());
        }
        long id = helper.getWritableDatabase().insert(Downloads.Impl.TABLE, null, row);
        // SQLiteDatabase.insert returns -1 on failure, so no uri is returned and nobody is
        // notified.
        if (id < 0) {
            return null;
        }
        // A new pending task (enqueue's) is announced before the worker can take it.
        if (Integer.valueOf(Downloads.Impl.STATUS_PENDING).equals(row.getAsInteger("status"))) {
            DownloadJobHelper.getInstance(getContext()).broadcast(Constants.ACTION_DOWNLOAD_CREATE, id);
        }
        changed(uri);
        return ContentUris.withAppendedId(Downloads.Impl.getContentUri(getContext()), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = list(selectionArgs);
        String where = where(uri, selection, args);
        int count = helper.getWritableDatabase().update(Downloads.Impl.TABLE, values, where,
                args.toArray(new String[0]));
        // Observers and the worker are only touched when at least one row changed.
        if (count > 0) {
            changed(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = list(selectionArgs);
        String where = where(uri, selection, args);
        int count = helper.getWritableDatabase().delete(Downloads.Impl.TABLE, where, args.toArray(new String[0]));
        if (count > 0) {
            // A delete notifies observers but, unlike insert and update, does not start the job
            // helper.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Observers of the uri are told first, then the job helper is asked to start work.
     */
    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        DownloadJobHelper.getInstance(getContext()).handleJobStart();
    }
}
