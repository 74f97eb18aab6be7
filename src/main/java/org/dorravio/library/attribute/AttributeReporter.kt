/*
 * Builds a FlatBuffers record that describes the app and each cached module, and uses it as the
 * body of a sync request. buildBodyContent first collects offsets for strings and vectors from
 * helper methods. It then passes them, with scalar values such as version code, install times and
 * SDK level, to RecordBuilder.createRecord, and returns the finished buffer's bytes.
 * buildAppEntries turns each entry of mCacheEntries into an attribute holding its name, digest
 * vector and crc32. It also logs a sampled count event. moduleCrcs is filled only as a side effect
 * of building the body, so it is empty until buildBodyContent has run.
 */
package org.dorravio.library.attribute

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import com.google.flatbuffers.FlatBufferBuilder
import org.dorravio.library.attribute.schema.AttributeBuilder
import org.dorravio.library.attribute.schema.RecordBuilder
import org.dorravio.library.cache.model.ModuleRecord
import org.dorravio.library.core.AbstractSyncModule
import org.dorravio.library.core.SyncProtocolRequest
import org.dorravio.library.storage.EventLogger2
import org.dorravio.library.storage.PrefsStore
import org.obvabex.common.impl.BaseXalContext
import org.obvabex.common.utils.PackageInfoUtil
import org.galsatia.utils.ZeusUtils

/**
 * 获取本地模块的属性信息。
 */
@SuppressLint("LongLogTag")
internal class AttributeReporter(
    context: Context,
    module: AbstractSyncModule,
    param: AbstractSyncModule.SyncParam,
    @JvmField val mCacheEntries: ArrayList<ModuleRecord>
) : SyncProtocolRequest(context, "AU", module, param) {

    /**
     * Maps module name to crc32 for every entry written into the body; if two entries share a
     * module name, the later entry's crc replaces the earlier one.
     */
    @JvmField
    val moduleCrcs = HashMap<String, Int>()

    /**
     * FlatBuffers requires every string and vector to be created before the table that refers to
     * them, so all offsets are computed first and createRecord comes last.
     */
    override fun buildBodyContent(): ByteArray {
        val builder = FlatBufferBuilder()

        val localeOffset = addLocale(builder)
        val bodyOffset = compressAndEncryptBody()
        val channelIdOffset = addChannelId(builder)
        val packageNameOffset = addPackageName(builder)
        val versionCode = BaseXalContext.getVersionCode()
        val versionNameOffset = addVersionName(builder)
        val installTime = PackageInfoUtil.getSelfFirstInstallTime(context)
        val updateTime = PackageInfoUtil.getSelfLastUpdateTime(context)
        val tags = addTags(builder)
        // Stays 0 when addTags returns null, so the record is built with no tags vector.
        var tagsOffset = 0
        if (tags != null) {
            tagsOffset = RecordBuilder.createTagsVector(builder, tags)
        }
        val valuesOffset = buildAppEntries(builder)
        // PrefsStore.getInt returns 0 when the key "adc" was never stored.
        val abVersion = PrefsStore.getInt(context, "adc")
        val keywords = addKeywords(builder)
        var keywordsOffset = 0
        if (keywords != null) {
            keywordsOffset = RecordBuilder.createNamesVector(builder, keywords)
        }

        val localIdOffset = addLocalId(builder)
        val clientIdOffset = addClientId(builder)
        val oldClientIdOffset = addOldClientId(builder)
        val androidVersion = Build.VERSION.SDK_INT
        val installerNameOffset = addInstallerPackageName(builder)
        val simMccOffset = addSimMccCountryCode(builder)
        val netMccOffset = addNetworkCountryCode(builder)
        val appIdOffset = addAppId(builder)

        // The timestamp is taken at build time, so it is the moment the body was serialized.
        val record = RecordBuilder.createRecord(
            builder, localeOffset,
            System.currentTimeMillis(), bodyOffset, clientIdOffset, oldClientIdOffset, channelIdOffset,
            packageNameOffset,
            versionCode, versionNameOffset, installTime, updateTime, tagsOffset, valuesOffset, abVersion, keywordsOffset,
            localIdOffset, androidVersion, installerNameOffset, simMccOffset, netMccOffset, appIdOffset)

        // finish must come before the bytes are read, or the buffer has no root table.
        builder.finish(record)
        return ZeusUtils.getBytes(builder)
    }

    /**
     * Returns the offset of a vector with one attribute per cache entry, in list order; an empty
     * list gives an empty vector and still logs a count of 0.
     */
    private fun buildAppEntries(builder: FlatBufferBuilder): Int {
        val apps = mCacheEntries
        val appsCount = apps.size

        // 埋点上报
        val bundle = Bundle()
        bundle.putString("action_s", "AQ")
        bundle.putString("source_s", EventLogger2.getSourceFlag(syncParam))
        bundle.putInt("count_l", appsCount)
        // Passing true makes this event subject to user sampling in EventLogger2.logEvent.
        EventLogger2.logEvent(bundle, true)

        val attrs = IntArray(appsCount)
        for (i in 0 until appsCount) {
            val entry = apps[i]
            moduleCrcs[entry.moduleName] = entry.crc32

            val digest = entry.parseDigest()
            var digestOffset = 0
            // For a null or empty digest, digestOffset stays 0 and the attribute is created
            // without a values vector.
            if (digest != null && !digest.isEmpty()) {
                digestOffset = AttributeBuilder.createValuesVector(builder, digest)
            }

            val attrName = builder.createString(entry.moduleName)

            attrs[i] = AttributeBuilder.createAttribute(builder, attrName, digestOffset, entry.crc32)
        }
        return RecordBuilder.createValuesVector(builder, attrs)
    }

    companion object
}
