/*
 * Decodes the decrypted body as a CommonStringResponse. It keeps the log id, error code and error
 * message in fields for the getters, and passes the string data to onParseResponse.
 */
package org.galsatia.parser;

import android.content.Context;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

import org.galsatia.fb.protocol.CommonStringResponse;

public abstract class ZeusStringParser<T> extends FlatBufferParser {
    public String logTag2 = "Zeus.StringParser";

    public String logId;
    public int errorCode;
    public String errorMsg;

    public ZeusStringParser(Context context) {
        super(context);
    }

    @Nullable
    @Override
    public final T onParse(ByteBuffer bb) {
       // These fields are overwritten on every parse, so the getters reflect only the latest
       // response.
       CommonStringResponse rsp = CommonStringResponse.getRootAsCommonStringResponse(bb);
        logId = rsp.logId();
        errorCode = rsp.errorCode();
        errorMsg = rsp.errorMsg();
        return onParseResponse(rsp.data());
    }

    @Nullable
    public abstract T onParseResponse(@Nullable String response);

    @Override
    public void onModuleNameChanged(String moduleName) {
        super.onModuleNameChanged(moduleName);
        // A second log tag is kept next to the parent's, and both end with the module name.
        logTag2 = "Zeus.StringParser." + moduleName;
    }

    @Nullable
    public final String getLogId() {
        return logId;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    @Nullable
    public final String getErrorMsg() {
        return errorMsg;
    }


}
