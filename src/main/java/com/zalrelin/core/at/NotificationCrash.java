package com.zalrelin.core.at;

import android.content.Context;

/**
 * Compatibility hook for notification crashes on old platforms; nothing needs patching on the
 * supported API levels.
 */
public class NotificationCrash {

    public static void hk(Context context) {
    }
}
