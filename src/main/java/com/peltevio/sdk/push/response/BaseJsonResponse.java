/*
 * Adapts request callbacks to a single response handler. mResponseListener turns each
 * ResponseObject into onResponse with success true, no error and its JSON body, and mErrorListener
 * routes each PushError to onError. Pass the two getters' results to a request's constructor.
 */
package com.peltevio.sdk.push.response;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * @Description: 数据回调基类
 */
public abstract class BaseJsonResponse {
    public Context mContext = null;

    /** Returns a listener that can be passed to requests. */
    public ResponseListener<ResponseObject> getResponseListener() {
        return mResponseListener;
    }

    /** Returns a listener that can be passed to requests. */
    public PushResponse.ErrorListener getErrorListener() {
        return mErrorListener;
    }

    public BaseJsonResponse(Context pContext) {
        mContext = pContext;
    }

    /**
     * Subclasses decide what a delivered response means; the adapter below reports every delivered
     * response as a success.
     */
    abstract public void onResponse(boolean isSuccess, PushError result, JSONObject jsonResponse, Bundle bundle);

    abstract public void onError(Exception e);

    public ResponseListener<ResponseObject> mResponseListener = new ResponseListener<ResponseObject>() {
        @Override
        public void onResponse(ResponseObject response, Bundle bundle) {
            BaseJsonResponse.this.onResponse(true, null,
                    response.mJsonObject, bundle);
        }
    };

    public PushResponse.ErrorListener mErrorListener = new PushResponse.ErrorListener() {
        @Override
        public void onErrorResponse(PushError error) {
            // PushError extends Exception, so it is passed to onError unchanged.
            BaseJsonResponse.this.onError(error);
        }
    };
}
