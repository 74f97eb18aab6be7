/*
 * Checks the success flag, then reads error_code and error_msg from the JSON and hands them to
 * onSuccess; failures go to onError.
 */
package com.peltevio.sdk.push.response;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * @Description: Json回调基类
 */
abstract public class BaseJsonResponseWithFilter extends BaseJsonResponse {
    public BaseJsonResponseWithFilter(Context pContext) {
        super(pContext);
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void onResponse(boolean isSuccess, PushError result,
                           JSONObject jsonResponse, Bundle bundle) {
        if (!isSuccess) {
            this.onError(result);
            return;
        }
        // A missing or non-integer error_code, or a missing error_msg, throws and reaches onError.
        // So does any exception from onSuccess, since it runs inside this try. For example,
        // {"error_code":0,"error_msg":"ok"} gives onSuccess(0, "ok", ...).
        try {
            int errorCode = jsonResponse.getInt("error_code");
            String errorMsg = jsonResponse.getString("error_msg");
            this.onSuccess(errorCode, errorMsg, jsonResponse, bundle);
        } catch (Exception e) {
            onError(e);
        }
    }

    abstract public void onSuccess(int errorCode, String errorMsg,
                                   JSONObject jsonResponse, Bundle bundle);
}
