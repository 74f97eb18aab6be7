/*
 * Base for POST requests whose body is a ZeusRequestBody wrapping this request.
 * configRequestBuilder attaches that body to the OkHttp builder. Subclasses supply the payload
 * bytes through writeTo, contentType and contentLength, and a session set here reaches both the
 * request and its body.
 */
package org.galsatia.model;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;

import okio.BufferedSink;

import org.galsatia.ZeusRequestSession;
import org.galsatia.encapsulation.ZeusRequestBody;

/**
 * <p>
 * 类描述 - 主要用来处理Post请求
 * </p>
 */
public abstract class AbstractZeusPostRequest extends BaseZeusRequest {
    public final ZeusRequestBody encapsulation;

    public AbstractZeusPostRequest() {
        // The body receives this request so it can call back into writeTo and contentType. It is
        // created once and shared for the request's lifetime.
        encapsulation = new ZeusRequestBody(this);
    }

    @Override
    public void setRequestSession(ZeusRequestSession session) {
        super.setRequestSession(session);
        // The session is passed on to the body so both share it.
        encapsulation.setSession(session);
    }

    @Override
    public final String requestUrl() {
        return getServerUrl();
    }

    @Override
    public final void configRequestBuilder(Request.Builder builder) {
        // Final, so every subclass sends a POST with this body to the server URL as it stands.
        builder.post(encapsulation);
    }

    public ZeusRequestBody getEncapsulation() {
        return encapsulation;
    }

    //指定内容生成，这里转化为字节
    public abstract void writeTo(BufferedSink sink) throws IOException;

    public abstract MediaType contentType();

    @Override
    public void preBuildBody() throws IOException {
    }

    public long contentLength() {
        // -1 tells OkHttp the length is unknown.
        return -1;
    }
}
