/*
 * Lets a subclass supply its body as a string, which is sent either as raw bytes through
 * buildBodyContent or packed next to the base info into a FlatBuffers CommonRequest through
 * buildRequest.
 */
package org.galsatia.model;

import android.content.Context;

import com.google.flatbuffers.FlatBufferBuilder;

import org.galsatia.exception.ZeusRequestBuildFailException;
import org.galsatia.fb.protocol.CommonRequest;
import org.galsatia.utils.ZeusUtils;

public abstract class ZeusStringRequest extends FundamentalRequest {

    public ZeusStringRequest(Context context, String module) {
        super(context, module);
    }

    @Override
    public byte[] buildBodyContent() throws ZeusRequestBuildFailException {
        // String.getBytes uses the platform default charset, which is UTF-8 on Android.
        return onBuildRequestBody().getBytes();
    }

    @Override
    public final boolean buildRequest(FlatBufferBuilder builder) throws ZeusRequestBuildFailException {
        // Both child objects are written before the CommonRequest table that refers to their
        // offsets, because FlatBuffers needs referenced data in the buffer first; finish then
        // marks the root.
        int baseInfo = createBaseInfo(builder);
        // onBuildRequestBody is called here as well, so it runs once for each build method that is
        // used.
        int requestBody = ZeusUtils.createString(builder, onBuildRequestBody());
        int createCommonRequest = CommonRequest.createCommonRequest(builder, baseInfo, requestBody);
        builder.finish(createCommonRequest);
        return true;
    }

    /**
     *  Builds the request body as a string.
     */
    public abstract String onBuildRequestBody() throws ZeusRequestBuildFailException;
}
