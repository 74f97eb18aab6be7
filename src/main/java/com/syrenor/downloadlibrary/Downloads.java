/*
 * Defines the provider's table name, plus an authority and a content uri that are both derived
 * from the app's package name. It also holds the status codes and the predicates that sort them
 * into groups.
 */
package com.syrenor.downloadlibrary;

import android.content.Context;
import android.net.Uri;

/**
 * Contract of the download provider; statuses follow the platform download provider.
 */
public final class Downloads {
    public static final class Impl {
        public static final String TABLE = "downloads";
        public static final int STATUS_PENDING = 190;
        public static final int STATUS_RUNNING = 192;
        public static final int STATUS_PAUSED_BY_APP = 193;
        public static final int STATUS_WAITING_TO_RETRY = 194;
        public static final int STATUS_WAITING_FOR_NETWORK = 195;
        public static final int STATUS_QUEUED_FOR_WIFI = 196;
        public static final int STATUS_SUCCESS = 200;
        public static final int STATUS_HTTP_DATA_ERROR = 495;

        public static String getAuthority(Context context) {
            // For package "com.app" the authority is "com.app.syrenor.downloads".
            return context.getPackageName() + ".syrenor.downloads";
        }

        public static Uri getContentUri(Context context) {
            return Uri.parse("content://" + getAuthority(context) + "/my_downloads");
        }

        /** Queued or running, including waiting for a retry or a network. */
        public static boolean isStatusDownloading(int status) {
            // STATUS_PAUSED_BY_APP (193) is left out, so a paused task counts as neither
            // downloading nor completed.
            return status == STATUS_PENDING || status == STATUS_RUNNING || status == STATUS_WAITING_TO_RETRY
                    || status == STATUS_WAITING_FOR_NETWORK || status == STATUS_QUEUED_FOR_WIFI;
        }

        public static boolean isStatusError(int status) {
            // Any 4xx or 5xx code is an error, for example STATUS_HTTP_DATA_ERROR (495).
            return status >= 400 && status < 600;
        }

        /** Finished, successfully or not. */
        public static boolean isStatusCompleted(int status) {
            // 200 counts as completed through the first range, and 495 through isStatusError.
            return (status >= 200 && status < 300) || isStatusError(status);
        }
    }
}
