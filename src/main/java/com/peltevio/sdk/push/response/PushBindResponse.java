/*
 * Bind-result callback that forwards onSuccess to onSuccessResponse and onError to
 * onErrorResponse, so a caller implements only those two. The server's errorCode is passed through
 * as is, so a nonzero code still arrives through onSuccessResponse.
 */
package com.peltevio.sdk.push.response;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * @Description: 绑定状态回调信息
 */
public abstract class PushBindResponse extends BaseJsonResponseWithFilter {
    public PushBindResponse(Context pContext) {
        super(pContext);
    }

    @Override
    public void onSuccess(int errorCode, String errorMsg,
                          JSONObject jsonResponse, Bundle bundle) {
        onSuccessResponse(errorCode, errorMsg, jsonResponse, bundle);
    }

    @Override
    public void onError(Exception e) {
        onErrorResponse(e);
    }

    abstract public void onSuccessResponse(int errorCode, String errorMsg,
                                           JSONObject jsonResponse, Bundle bundle);

    abstract public void onErrorResponse(Exception e);

}
