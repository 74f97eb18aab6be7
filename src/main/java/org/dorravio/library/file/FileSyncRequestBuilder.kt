/*
 * Builds the FlatBuffers body of a file sync request: client fields, then the cloud files this
 * client holds as (name, md5) pairs, then the root record. Every string, pair and vector is
 * created before createRecord, because a FlatBuffers builder cannot open one table while another
 * is still open. ZeusUtils turns the finished builder into bytes.
 */
package org.dorravio.library.file

import android.content.Context
import android.os.Build
import com.google.flatbuffers.FlatBufferBuilder
import org.dorravio.library.core.AbstractSyncModule
import org.dorravio.library.core.SyncProtocolRequest
import org.dorravio.library.file.schema.PairBuilder
import org.dorravio.library.file.schema.RecordBuilder
import org.dorravio.library.storage.EventLogger2
import org.dorravio.library.store.CacheDatabaseManager
import org.galsatia.utils.ZeusUtils
import org.obvabex.common.impl.BaseXalContext
import org.obvabex.common.utils.PackageInfoUtil

/**
 * Body of a file sync request: the same client fields as the attribute request, plus the cloud
 * files this client holds as (name, md5) pairs.
 */
internal class FileSyncRequestBuilder(
    context: Context,
    module: AbstractSyncModule,
    param: AbstractSyncModule.SyncParam
) : SyncProtocolRequest(context, "FU", module, param) {

    override fun buildBodyContent(): ByteArray {
        val builder = FlatBufferBuilder()

        val localeOffset = addLocale(builder)
        val timeZone = compressAndEncryptBody()
        val clientIdOffset = addClientId(builder)
        val oldClientIdOffset = addOldClientId(builder)
        val channelIdOffset = addChannelId(builder)
        val packageNameOffset = addPackageName(builder)
        val versionNameOffset = addVersionName(builder)
        val tags = addTags(builder)
        // When there are no tags, offset 0 is passed to createRecord in place of a vector.
        val tagsOffset = if (tags != null) RecordBuilder.createOffsetVector(builder, tags) else 0

        // A null list from the cache is sent as an empty files vector, and its size of 0 is still
        // reported.
        val items = CacheDatabaseManager.allItems ?: emptyList()
        EventLogger2.reportFileCount(syncParam, items.size)
        val files = IntArray(items.size)
        for (i in items.indices) {
            // Both strings of a pair must be created before createPair opens its table.
            files[i] = PairBuilder.createPair(builder, builder.createString(items[i].fileName),
                builder.createString(items[i].downloadMd5))
        }
        // Pair offsets are gathered in order, so the vector lists the files in the cache's order.
        val filesOffset = RecordBuilder.createOffsetListVector(builder, files)

        val keywords = addKeywords(builder)
        val keywordsOffset = if (keywords != null) RecordBuilder.createOffsetArrayVector(builder, keywords) else 0
        val localIdOffset = addLocalId(builder)
        val installerOffset = addInstallerPackageName(builder)
        val simMccOffset = addSimMccCountryCode(builder)
        val netMccOffset = addNetworkCountryCode(builder)
        val appIdOffset = addAppId(builder)

        // Sends the current time in milliseconds and this package's first install and last update
        // times.
        val record = RecordBuilder.createRecord(builder, localeOffset, System.currentTimeMillis(), timeZone,
            clientIdOffset, oldClientIdOffset, channelIdOffset, packageNameOffset,
            BaseXalContext.getVersionCode(), versionNameOffset,
            PackageInfoUtil.getSelfFirstInstallTime(context), PackageInfoUtil.getSelfLastUpdateTime(context),
            tagsOffset, filesOffset, keywordsOffset, localIdOffset, installerOffset,
            Build.VERSION.SDK_INT, items.size, simMccOffset, netMccOffset, appIdOffset, 0)
        // finish writes the root offset that a reader looks up first.
        builder.finish(record)
        return ZeusUtils.getBytes(builder)
    }
}
