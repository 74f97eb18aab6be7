/*
 * Base FlatBuffers response parser for sync calls. It keeps the request's SyncParam for subclasses
 * and reads past a two-byte leading value before the body is parsed.
 */
package org.dorravio.library.core

import android.content.Context
import okio.BufferedSource
import org.galsatia.parser.FlatBufferParser

abstract class SyncResponseParser<T>(context: Context, protected val syncParam: AbstractSyncModule.SyncParam) : FlatBufferParser<T>(context) {

    override fun readResponseBegin(source: BufferedSource?) {
        // The value read here is discarded; the source must be non-null.
        source!!.readShort()
    }

    companion object
}
