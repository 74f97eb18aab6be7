/*
 * Base request for sync calls. It sets the protocol options: a pre-built body led by a two-byte
 * value, version 6, OS type upload and a XOR key. It targets the module's url with common query
 * parameters added. Its helpers write app, device and user fields into a FlatBufferBuilder and
 * return offsets that subclasses place in their tables. As FlatBuffers requires, these helpers
 * must run before the enclosing table is started. A null source value becomes an empty string, so
 * a string offset is always produced; tags and keywords instead return null when absent.
 */
package org.dorravio.library.core

import android.content.Context
import com.google.flatbuffers.FlatBufferBuilder
import okio.BufferedSink
import org.teltabex.xut.TeltabexUserTagSDK
import org.dorravio.library.file.schema.TupleBuilder
import org.dorravio.library.storage.PrefsStore
import org.obvabex.common.XalContext
import org.obvabex.common.impl.BaseXalContext
import org.obvabex.common.utils.PackageInfoUtil
import org.obvabex.common.utils.SimcardUtils
import org.obvabex.common.utils.TimeZoneUtil
import org.galsatia.model.XalProtocolRequest
import org.galsatia.utils.FlatBufferHelper
import org.galsatia.utils.ZeusUtils
import java.util.Locale
import java.util.concurrent.TimeUnit

internal abstract class SyncProtocolRequest(context: Context, url: String, private val syncModule: AbstractSyncModule, protected val syncParam: AbstractSyncModule.SyncParam) : XalProtocolRequest(context, url) {

    override fun supportPreBuildBody(): Boolean {
        return true
    }

    override fun insertAtBeginBody(sink: BufferedSink?) {
        // Written ahead of the body; the sink must be non-null.
        sink!!.writeShort(0x2018)
    }

    override fun getServerUrl(): String {
        // url is force-unwrapped, so the module must provide a non-null url before a request is
        // sent.
        return ZeusUtils.appendCommonRequestQueryParameters(context, syncModule.url!!)
    }

    override fun getProtocolVersion(): Byte {
        return 6
    }

    override fun uploadOSType(): Boolean {
        return true
    }

    override fun getXORKey(): Byte {
        return 101
    }

    protected fun addPackageName(builder: FlatBufferBuilder): Int {
        return builder.createString(context.packageName)
    }

    protected fun addLocalId(builder: FlatBufferBuilder): Int {
        // Reads a stored string from PrefsStore, using an empty string when none is stored.
        return builder.createString(PrefsStore.getString(context, "") ?: "")
    }

    protected fun addSimMccCountryCode(builder: FlatBufferBuilder): Int {
        return builder.createString(SimcardUtils.getSimMccCountryCode(context) ?: "")
    }

    protected fun addNetworkCountryCode(builder: FlatBufferBuilder): Int {
        return builder.createString(SimcardUtils.getNetworkCountryCode(context) ?: "")
    }

    protected fun addInstallerPackageName(builder: FlatBufferBuilder): Int {
        return builder.createString(PackageInfoUtil.getSelfInstallerPackageName(context) ?: "")
    }

    companion object {

        // time zone offset in minutes
        @JvmStatic
        protected fun compressAndEncryptBody(): Short {
            // The offset is narrowed to Short. For example, UTC+5:30 gives 330 and UTC-8 gives
            // -480.
            return (TimeZoneUtil.getOffset(TimeUnit.MINUTES).toShort())
        }

        @JvmStatic
        protected fun addLocale(builder: FlatBufferBuilder): Int {
            return builder.createString(Locale.getDefault().toString())
        }

        @JvmStatic
        protected fun addClientId(builder: FlatBufferBuilder): Int {
            return builder.createString(XalContext.getClientId() ?: "")
        }

        @JvmStatic
        protected fun addOldClientId(builder: FlatBufferBuilder): Int {
            return builder.createString(XalContext.getOldClientId() ?: "")
        }

        @JvmStatic
        protected fun addChannelId(builder: FlatBufferBuilder): Int {
            return builder.createString(XalContext.getChannelId() ?: "")
        }

        @JvmStatic
        protected fun addVersionName(builder: FlatBufferBuilder): Int {
            return builder.createString(BaseXalContext.getVersionName() ?: "")
        }

        @JvmStatic
        protected fun addTags(builder: FlatBufferBuilder): IntArray? {
            val tags = XalContext.getTags()
            return if (tags != null) {
                // One string offset per tag, in the order the tag list gives.
                FlatBufferHelper.createStringListIds(builder, tags)
            } else null
        }

        @JvmStatic
        protected fun addKeywords(builder: FlatBufferBuilder): IntArray? {
            val keywords = TeltabexUserTagSDK.getAllKeyWords()
            // A null keyword map counts as size 0, so no tuples are built and null is returned.
            val keywordsSize: Int = keywords?.size ?: 0

            if (keywordsSize > 0) {
                val tupleIds = IntArray(keywordsSize)

                var index = 0
                for (first in keywords!!.keys) {
                    // Each entry becomes a tuple of key and value string offsets, in the map's key
                    // order. The cast to CharSequence throws if a value is null or not text.
                    tupleIds[index++] = TupleBuilder.createTuple(builder, builder.createString(first), builder.createString(keywords[first] as CharSequence))
                }

                return tupleIds
            }

            return null
        }

        @JvmStatic
        protected fun addAppId(builder: FlatBufferBuilder): Int {
            return builder.createString(BaseXalContext.getAppId() ?: "")
        }
    }
}
