/*
 * Builds analytics Bundles for sync stages and sends them through WrapperXalContext.logEvent. Each
 * report sets an action code in "action_s", the source flag in "source_s" and a number in
 * "count_l". reportAction also adds "number_l" and, when given, "name_s". logEvent with sampling
 * enabled forwards only for users that SamplingUserUtil selects with the arguments 20 and 30.
 * logAllEvent sends under a different id, and only when CloudBridge.config exists and its isLogAll
 * returns true.
 */
package org.dorravio.library.storage

import android.os.Bundle
import org.dorravio.library.AbstractCloudConfig
import org.dorravio.library.core.AbstractSyncModule
import org.dorravio.library.core.CloudBridge
import org.obvabex.common.impl.BaseXalContext
import org.obvabex.common.impl.WrapperXalContext
import org.obvabex.common.utils.SamplingUserUtil

object EventLogger2 {

    @JvmStatic
    fun reportFileCount(syncParam: AbstractSyncModule.SyncParam, fileCount: Int) {
        val bundle = Bundle()
        bundle.putString("action_s", "FQ")
        bundle.putString("source_s", getSourceFlag(syncParam))
        bundle.putInt("count_l", fileCount)
        logEvent(bundle, true)
    }

    /**
     * Here "count_l" carries timeCost rather than a count, and "name_s" is omitted when actionType
     * is null.
     */
    @JvmStatic
    fun reportAction(syncParam: AbstractSyncModule.SyncParam, actionType: String?, timeCost: Int, number: Int) {
        val bundle = Bundle()
        bundle.putString("action_s", "AR")
        bundle.putString("source_s", getSourceFlag(syncParam))
        if ( actionType != null )
            bundle.putString("name_s", actionType)
        // timeCost
        bundle.putInt("count_l", timeCost)
        // number
        bundle.putInt("number_l", number)
        logEvent(bundle, true)
    }

    /**
     * @param number
     * the count of retry files
     */
    @JvmStatic
    fun reportFileRetry(syncParam: AbstractSyncModule.SyncParam, number: Int) {
        val bundle = Bundle()
        bundle.putString("action_s", "FR")
        bundle.putString("source_s", getSourceFlag(syncParam))
        bundle.putInt("count_l", number)
        logEvent(bundle, true)
    }

    @JvmStatic
    fun isSamplingEnabled(): Boolean {
        return SamplingUserUtil.hitSamplingUser(BaseXalContext.getContext(), 20, 30)
    }

    @JvmStatic
    fun logEvent(bundle: Bundle, sampling: Boolean) {
        // With sampling false the check is skipped and every event is sent.
        if (sampling && !isSamplingEnabled()) {
            return
        }
        WrapperXalContext.logEvent("neptune", 84045941, bundle)
    }

    /**
     * 全量的event打点
     */
    @JvmStatic
    fun logAllEvent(bundle: Bundle) {
        var config: AbstractCloudConfig? = null
        // The config is read once into a local, so the null check and the isLogAll call see the
        // same object.
        if (CloudBridge.config.also { config = it } == null) {
            return
        }
        if (!config!!.isLogAll()) {
            return
        }
        WrapperXalContext.logEvent("neptune", 67247477, bundle)
    }

    @JvmStatic
    fun getSourceFlag(syncParam: AbstractSyncModule.SyncParam): String {
        // Maps the event's boolean sourceFlag to "1" for true and "0" for false.
        return if ( syncParam.event.sourceFlag ) "1" else "0"
    }

}
