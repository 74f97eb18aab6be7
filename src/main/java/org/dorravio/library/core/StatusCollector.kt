/*
 * When a bundle is given, fills it with the sampling flag, each config value found for
 * CloudBridge.allowedKeys, a fixed version string, the cache database row count and the number of
 * entries in the storage files directory.
 */
package org.dorravio.library.core

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import org.dorravio.library.storage.EventLogger2
import org.dorravio.library.storage.StorageHelper
import org.dorravio.library.store.CacheDatabaseManager
import org.obvabex.common.env.LibrarySupply
import org.obvabex.common.impl.BaseXalContext

class StatusCollector : LibrarySupply.AlexStatusCollector {

    @SuppressLint("LongLogTag")
    override fun onCollectStatus(bundle: Bundle?, context: Context?) {

        if (bundle == null) return

        bundle.putBoolean("", EventLogger2.isSamplingEnabled())

        // Keys whose config value is null are left out of the bundle rather than stored as null.
        for (key in CloudBridge.allowedKeys) {
            val value = CloudConfig2.getString(key, null)
            if (value != null) {
                bundle.putString("" + key + "", value)
            }
        }
        bundle.putString("", "1.0.51")
        bundle.putInt("", CacheDatabaseManager.queryCount())
        // The directory comes from BaseXalContext's context, not from the context argument.
        val files = StorageHelper.getFilesDir(BaseXalContext.getContext()).list()
        // list() gives null if the directory cannot be read, which is recorded as 0.
        bundle.putInt("", files?.size ?: 0)
    }

    companion object
}
