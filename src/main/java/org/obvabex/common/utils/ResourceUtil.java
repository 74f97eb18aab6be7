/*
 * Looks up a string resource by name at runtime, and closes cursors or other Closeable objects
 * while swallowing any exception that close throws.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;

import androidx.annotation.Nullable;

import java.io.Closeable;

/**
 * 资源操作类
 */
public class ResourceUtil {

    public static String getStringByName(Context context, String name) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the app's package has no string resource with this name, so
        // the caller gets null rather than a Resources.NotFoundException.
        int strId = res.getIdentifier(name, "string", context.getPackageName());
        if (strId > 0) {
            return res.getString(strId);
        } else {
            return null;
        }
    }

    public static void closeCursor(@Nullable Cursor cursor) {
        if (cursor == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            closeQuietly(cursor);
        } else {
            cursor.close();
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
