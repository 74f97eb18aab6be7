package com.peltevio.sdk.push.response;

import okhttp3.Response;

/**
 * @Description: 回调返回错误信息
 */
public class PushError extends Exception {
    /** Time spent on the network for this request, in milliseconds. */

    public long networkTimeMs;

    /**
     * Default construct for {@link com.peltevio.sdk.push.response.PushError}.
     */
    public PushError() {
        // Every constructor but the Response one leaves networkResponse null, so check it before
        // use.
        networkResponse = null;
    }

    /**
     * Construct and wraps a
     * {@link com.peltevio.sdk.push.response.PushError}
     * for its response.
     */
    public PushError(Response response) {
        networkResponse = response;
    }

    public PushError(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
    }

    public PushError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
        networkResponse = null;
    }

    public PushError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public void setNetworkTimeMs(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }

    public long getNetworkTimeMs() {
        return networkTimeMs;
    }

    /** The associated response object, if available. */
    public final Response networkResponse;
}
