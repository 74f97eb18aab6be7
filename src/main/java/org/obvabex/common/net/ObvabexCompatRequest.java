/*
 * Adapts a ServerTaskBase to the AbstractZeusPostRequest contract. The task builds an Apache
 * HttpEntity once, in the constructor, and adds its own headers when the request is configured.
 * The entity's content is copied to the okhttp body sink as application/octet-stream, and requests
 * carry the fixed module name.
 */
package org.obvabex.common.net;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.Request;

import okio.BufferedSink;

import org.apache.http.HttpEntity;
import org.galsatia.model.AbstractZeusPostRequest;

public class ObvabexCompatRequest extends AbstractZeusPostRequest {

    static final String MODULE_NAME = "it_rt";

    public final String serverUrl;

    public final ServerTaskBase serverTask;

    public final HttpEntity requestEntity;

    public ObvabexCompatRequest(String serverUrl, ServerTaskBase serverTask) {
        this.serverUrl = serverUrl;
        this.serverTask = serverTask;
        // The entity is built here, before any request configuration or body writing.
        this.requestEntity = serverTask.buildRequestEntity();
    }

    @Override
    public void configRequest(Request.Builder request)
    {
        // Base configuration runs first, so the task's header changes are applied after the
        // base's.
        super.configRequest(request);
        serverTask.configRequestHeader(request);
    }

    @Override
    public MediaType contentType() {
        MediaType type = MediaType.parse("application/octet-stream");
        return type;
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public String getServerUrl() {
        return this.serverUrl;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        InputStream contentStream = requestEntity.getContent();
        byte[] data = new byte[1024];
        int bytesRead;
        // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream, then
        // flushes the sink.
        while ((bytesRead = contentStream.read(data)) > 0) {
            sink.write(data, 0, bytesRead);
        }
        sink.flush();
    }
}
