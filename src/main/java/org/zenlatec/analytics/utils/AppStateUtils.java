package org.zenlatec.analytics.utils;

import android.content.Context;

/**
 * App state modes of the event channel: the short (10 minute) session check and heartbeats held
 * for the next flush are both off in this build.
 */
public class AppStateUtils {
    public static boolean isShortSessionMode(Context context) {
        return false;
    }

    public static boolean shouldLogWithoutFlush() {
        return false;
    }
}
