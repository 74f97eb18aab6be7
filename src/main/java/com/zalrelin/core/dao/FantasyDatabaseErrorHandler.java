package com.zalrelin.core.dao;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.VisibleForTesting;

import com.zalrelin.core.FantasyCore;

import java.io.File;
import java.util.List;

/**
 * 用于管理SQLite数据库的损坏，需要主动去删除数据库文件，以免发布环境出现数据库打开失败异常，导致无法恢复
 */
public final class FantasyDatabaseErrorHandler implements DatabaseErrorHandler {
    public static final boolean DEBUG = false;
    public static final String TAG = "FantasyDatabaseErrorHandler";

    /**
     * The method invoked when database corruption is detected.
     *
     * @param dbObj the {@link SQLiteDatabase} object representing the database on which corruption
     *              is detected.
     */
    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        if (!dbObj.isOpen()) {
            deleteDatabaseFile(dbObj.getPath());
            return;
        }

        List<Pair<String, String>> attachedDbs = null;
        try {
            try {
                attachedDbs = dbObj.getAttachedDbs();
            } catch (SQLiteException e) {
                /* ignore */
            }

            // Close the database, which will cause subsequent operations to fail.
            dbObj.close();
        } catch (SQLiteException e) {
            // closing failed, the database files are deleted anyway
        } finally {
            // getAttachedDbs includes the main database, so this loop also removes the main file.
            if (attachedDbs != null) {
                for (Pair<String, String> p : attachedDbs) {
                    deleteDatabaseFile(p.second);
                }
            } else {
                // Delete the corrupt file. Don't re-create the database.
                deleteDatabaseFile(dbObj.getPath());
            }
        }
    }

    public void deleteDatabaseFile(String fileName) {
        // An in-memory or blank path has no file to delete.
        if (fileName.equalsIgnoreCase(":memory:") || fileName.trim().length() == 0) {
            return;
        }
        try {
            File databaseFile = new File(fileName);
            // SQLiteDatabase.deleteDatabase also removes journal and side files; the older path
            // deletes by file name only within the app's database directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                deleteApi16(databaseFile);
            } else {
                deleteApi14(FantasyCore.getContext(), databaseFile);
            }
        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @VisibleForTesting
    public void deleteApi16(File dbFile) {
        SQLiteDatabase.deleteDatabase(dbFile);
    }

    @VisibleForTesting
    public void deleteApi14(Context context, File dbFile) {
        context.deleteDatabase(dbFile.getName());
    }
}
