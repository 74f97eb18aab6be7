package com.miralor.update;

import android.content.Context;

import org.bridevo.sharedpref.SharedPref;

/**
 * Retry gate of an update: after {@link #scheduleRetry} the update is held back for a growing
 * interval (1 h, 2 h, 4 h ... at most 16 h). The count "rt" and its time "rtt" are kept in the
 * package's update file, so new update data (which clears that file) starts over.
 */
public class UpdateChecker {
    public static final long BASE_INTERVAL_MS = 60 * 60 * 1000L;

    public static class UpdateKey {
        public final String packageName;
        public final int versionCode;

        public UpdateKey(String packageName, int versionCode) {
            this.packageName = packageName;
            this.versionCode = versionCode;
        }
    }

    public static UpdateChecker instance;

    public final Context context;

    public UpdateChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UpdateChecker getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateChecker(context);
        }
        return instance;
    }

    public static UpdateKey keyOf(UpdateInfo info) {
        return new UpdateKey(info.packageName, info.versionCode);
    }

    public boolean isAllowed(UpdateKey key) {
        String sp = UpdateInfoStore.getSharedPrefName(key.packageName);
        int count = SharedPref.getInt(context, sp, "rt", 0);
        if (count <= 0) {
            return true;
        }
        long last = SharedPref.getLong(context, sp, "rtt", 0L);
        long interval = BASE_INTERVAL_MS << Math.min(count - 1, 4);
        long delta = System.currentTimeMillis() - last;
        return delta < 0 || delta >= interval;
    }

    public synchronized void scheduleRetry(UpdateKey key) {
        String sp = UpdateInfoStore.getSharedPrefName(key.packageName);
        SharedPref.setInt(context, sp, "rt", SharedPref.getInt(context, sp, "rt", 0) + 1);
        SharedPref.setLong(context, sp, "rtt", System.currentTimeMillis());
    }
}
