/*
 * Lists why a sync was requested. forceSync makes dispatchSync ignore each module's interval, and
 * resetRecords makes it reset module sync times first.
 */
package org.dorravio.library.core

enum class SyncReason(
        /**
         * 忽略间隔强制同步
         */
        val forceSync: Boolean = false,

        /**
         * 轮询同步条件重置
         */
        val resetRecords: Boolean = false
) {
    USER_TAGS_UPDATED(forceSync = true, resetRecords = true),
    MANUAL_CHECK_APP_UPDATE(forceSync = true, resetRecords = false),
    MANUAL_SYNC(forceSync = true),
    INIT,
    TRY_TICK,
    PERIODIC_TICK,
    NETWORK_CHANGED,
    APP_FOREGROUND,
    APP_BACKGROUND,
    ;

    /** Reported as source_s: "1" for a forced sync. */
    val sourceFlag: Boolean get() = forceSync
}
