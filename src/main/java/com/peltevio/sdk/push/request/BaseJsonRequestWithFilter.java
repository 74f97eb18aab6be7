/*
 * Narrows BaseJsonRequest to ResponseObject results, with defaults of no customized headers, null
 * obsolete values, cookies on and the shared static zip type. It also acts as its own
 * ResponseListener, forwarding each response to the listener given at construction.
 */
package com.peltevio.sdk.push.request;

import android.content.Context;
import android.os.Bundle;

import com.peltevio.sdk.push.response.PushResponse;
import com.peltevio.sdk.push.response.ResponseListener;
import com.peltevio.sdk.push.response.ResponseObject;

import java.util.Map;

/**
 * @Description: Json请求时带过滤
 */
public abstract class BaseJsonRequestWithFilter extends BaseJsonRequest<ResponseObject>
        implements ResponseListener<ResponseObject> {

    public long mTimestamp = -1;

    public BaseJsonRequestWithFilter(Context pContext, int method, String url,
                                     ResponseListener<ResponseObject> listener,
                                     PushResponse.ErrorListener errorListener) {
        super(pContext,method,url, listener, errorListener);
    }

    /**
     * Fixes the timestamp on the first call and returns the same value afterwards, so composing
     * the body repeatedly (getBody, then getOriginBody) sends one timestamp.
     */
    public long initTimeStamp() {
        mTimestamp = mTimestamp < 0 ? System.currentTimeMillis() : mTimestamp;
        return mTimestamp;
    }

    @Override
    public Map<String, String> getCustomizedHeaders() {
        return null;
    }

    @Override
    public String getObsoleteKey() {
        return null;
    }

    @Override
    public String getObsoleteRandom() {
        return null;
    }

    @Override
    public String getZipType() {
        return sZipType;
    }

    @Override
    public void onResponse(ResponseObject response, Bundle bundle) {
        // With a null listener, the response is dropped silently.
        if (mListener != null) {
            mListener.onResponse(response, bundle);
        }
    }

    @Override
    public boolean useCookie () {
        return true;
    }
}
