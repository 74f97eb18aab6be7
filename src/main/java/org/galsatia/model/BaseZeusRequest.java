/*
 * Provides the common base for a request: a subclass supplies the address through requestUrl, and
 * getRequestUrl stores that text and parses it into an HttpUrl. configRequest sets invokeFlag,
 * which checkInvokeFlag reads and clearInvokeFlag resets. When createRequestFlags carries
 * FLAG_RECOMMEND_CONTENT, configRequest also adds the personal recommendation data, and it then
 * calls the one-argument legacy hook. intercept needs setRequestSession to have been called first,
 * because it records the processing start on that session before the chain proceeds. Field flags
 * are made once by createFieldFlag and kept in fieldFlags.
 */
package org.galsatia.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.galsatia.Zeus;
import org.galsatia.ZeusFieldFlags;
import org.galsatia.ZeusNetworkLayer;
import org.galsatia.ZeusRequestSession;

public abstract class BaseZeusRequest implements IZeusRequest {

    /**
     * Bit tested against the value returned by createRequestFlags; no other bit is checked in this
     * class.
     */
    public static final int FLAG_RECOMMEND_CONTENT = 0x01;

    /**
     * Holds the first non-empty result of requestUrl, so later getRequestUrl calls skip
     * requestUrl.
     */
    public String urlCache;

    public ZeusNetworkLayer networkLayer;
    public ZeusRequestSession requestSession;

    // Set when the request is configured, cleared by clearInvokeFlag.
    public boolean invokeFlag;
    public ZeusFieldFlags fieldFlags;

    @Override
    @NonNull
    public final HttpUrl getRequestUrl() throws IOException {
        // A null or empty cache calls requestUrl again, so a subclass that keeps returning empty
        // text is asked on every call and then fails below.
        if (TextUtils.isEmpty(urlCache)) {
            urlCache = requestUrl();
        }

        if (TextUtils.isEmpty(urlCache)) {
            throw new IllegalStateException("Url is empty");
        }

        // Parsing repeats on each call from the cached text, so a cached but malformed URL raises
        // IOException every time.
        HttpUrl httpUrl = HttpUrl.parse(urlCache);
        if (httpUrl == null) {
            throw new IOException("Illegal url:" + urlCache);
        }

        return httpUrl;
    }

    /**
     * Legacy hook, called from {@link #configRequest(Context, Request.Builder)}.
     */
    @Override
    @Deprecated
    public void configRequest(Request.Builder builder) {
    }

    @Override
    public void configRequest(Context context, Request.Builder builder) {
        invokeFlag = true;
        long flags = createRequestFlags();
        // Masks the one flag bit: flags 0x03 give 0x03 & 0x01 = 0x01, so the data is injected; the
        // default of 0 skips it.
        if ((flags & FLAG_RECOMMEND_CONTENT) == FLAG_RECOMMEND_CONTENT) {
            Zeus.injectPersonalRecommendRequest(context, builder);
        }
        // The legacy hook runs last, so a subclass override sees the builder after any injection
        // above.
        configRequest(builder);
    }

    @Override
    public void preBuildBody() throws IOException {

    }

    /**
     * Marks the start of request processing and proceeds with the chain.
     * <p>
     * If you want to get the network type of the request, please refer to
     * {@link org.galsatia.model.XalRequest#intercept(Interceptor.Chain)}.
     *
     */
    @Override
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        // requestSession must already be set through setRequestSession, or this line throws
        // NullPointerException.
        requestSession.markStartProcessRequest();
        try {
            return chain.proceed(chain.request());
        } catch (Exception e) {
            // Any failure, including an IOException or RuntimeException from proceed, is wrapped
            // in a new IOException, so callers see only IOException with the original as its
            // cause.
            throw new IOException(e);
        }
    }

    public ZeusNetworkLayer getNetworkLayer() {
        return networkLayer;
    }

    @Override
    public void setNetworkLayer(ZeusNetworkLayer networkLayer) {
        this.networkLayer = networkLayer;
    }

    public ZeusRequestSession getRequestSession() {
        return requestSession;
    }

    @Override
    public void setRequestSession(ZeusRequestSession requestSession) {
        this.requestSession = requestSession;
    }

    @Override
    public final void clearInvokeFlag() {
        invokeFlag = false;
    }

    @Override
    public final boolean checkInvokeFlag() {
        return invokeFlag;
    }

    public long createRequestFlags() {
        return 0;
    }

    public ZeusFieldFlags createFieldFlag() {
        return ZeusFieldFlags.DEFAULT;
    }

    public abstract String requestUrl() throws IOException;

    @Override
    public String insertUA() {
        return null;
    }

    public final ZeusFieldFlags getFieldFlag() {
        // Made on first use and kept; a null from createFieldFlag is replaced by DEFAULT before it
        // is stored.
        if (fieldFlags == null) {
            fieldFlags = createFieldFlag();
            if (fieldFlags == null) {
                fieldFlags = ZeusFieldFlags.DEFAULT;
            }
        }
        return fieldFlags;
    }
}
