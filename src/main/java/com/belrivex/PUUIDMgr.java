/*
 * Forwards the string read and update to CacheManager; both methods are static synchronized, so
 * they share the class lock and never run at once.
 */
package com.belrivex;

import android.content.Context;

import belrivex.cache.CacheManager;

public class PUUIDMgr {
    public synchronized static String getPUUIDInfoStr(Context context) {
        return CacheManager.getCacheInfo(context);
    }

    public synchronized static void updatePUUIDInfo(Context context, String puuidStr) {
        CacheManager.updateRecord(context, puuidStr);
    }
}
