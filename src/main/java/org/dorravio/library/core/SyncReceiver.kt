/*
 * Turns broadcasts into sync work, but only in the persist process. Version maps, counter maps,
 * manual update checks and config deletions are posted to the handler using raw codes 2 through 5,
 * which match SyncHandler's constants. Network-change and user-tag broadcasts become sync events
 * sent through CloudBridge.
 */
package org.dorravio.library.core

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import org.teltabex.xut.TeltabexUserTagSDK
import org.obvabex.common.impl.BaseXalContext

internal class SyncReceiver(val handler: SyncHandler) : BroadcastReceiver() {
    companion object {
        const val REPORT_PRIMARY_BROADCAST = "wRDhZyiUIWAU"
        const val REPORT_SECONDARY_BROADCAST = "xjLvtraZDetyskOqlM"
        const val NETWORK_CHANGED_BROADCAST = "CNUTAlAywkmRXmkCEhHgyptswZoKnuQVaED"
        const val MANUALLY_CHECK_UPDATE_BROADCAST = "cKZApJtmtCiEnsRbcwawZKj"
        const val DELETE_CONFIG_BROADCAST = "PZqJxGYvLAWgixwx"
    }

    @SuppressLint("LongLogTag")
    override fun onReceive(context: Context, intent: Intent?) {
        intent ?: return
        val action = intent.action
        // In any other process, every broadcast is dropped here.
        if (!BaseXalContext.isPersistProcess()) {
            return
        }
        if (REPORT_PRIMARY_BROADCAST == action) {
            val `object` = intent.getSerializableExtra("evs")
            // The is check covers only the container, so the key and value types are not verified
            // before the cast.
            if (`object` != null && `object` is HashMap<*, *>) {
                val materials = `object` as HashMap<String, Int>
                // Code 2 is ACTION_REPORT_VERSIONS, so the map is stored as versions.
                handler.sendMessage(handler.obtainMessage(2, materials))
            }
        } else if (REPORT_SECONDARY_BROADCAST == action) {
            val `object` = intent.getSerializableExtra("evs")
            if (`object` != null && `object` is HashMap<*, *>) {
                val materials = `object` as HashMap<String, Int>
                // Code 3 is ACTION_REPORT_COUNTERS, so the map is stored as counters.
                handler.sendMessage(handler.obtainMessage(3, materials))
            }
        } else if (TextUtils.equals(NETWORK_CHANGED_BROADCAST, action)
                || TextUtils.equals("android.net.conn.CONNECTIVITY_CHANGE", action)) {
            val `object` = intent.getSerializableExtra("ef")
            // The system connectivity broadcast triggers a sync only if it carries an "ef" extra
            // holding a SyncReason; without one nothing happens.
            if (`object` != null && `object` is SyncReason) {
                val reason = `object`
                CloudBridge.sendSyncEvent(reason)
            }
        } else if (TextUtils.equals(MANUALLY_CHECK_UPDATE_BROADCAST, action)) {
            // 手动检查更新
            handler.removeMessages(4) //取消之前的手动更新任务
            // Removing code 4 first collapses repeated requests into a single pending check.
            handler.sendEmptyMessage(4)
        } else if (TextUtils.equals(DELETE_CONFIG_BROADCAST, action)) {
            val eventName = intent.getStringExtra("ens")
            if (eventName != null) {
                // A pending delete for the same key object is replaced; other keys still queued
                // are kept.
                handler.removeMessages(5, eventName)
                handler.sendMessage(handler.obtainMessage(5, eventName))
            }
        } else if (TextUtils.equals(TeltabexUserTagSDK.ACTION_UPDATE_TAG_TELTABEX_USER_TAG, action)) {
            // USER_TAGS_UPDATED forces every enabled module to sync and resets sync times first.
            CloudBridge.sendSyncEvent(SyncReason.USER_TAGS_UPDATED)
        }
    }
}
