/*
 * Base for GET requests: it fixes the HTTP method and adds the parameters a subclass supplies to
 * the server URL as encoded query parameters. For example, {a=1} added to a server URL ending in
 * /p gives one ending in /p?a=1.
 */
package org.galsatia;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.galsatia.model.BaseZeusRequest;

public abstract class AbstractZeusGetRequest extends BaseZeusRequest {

    @Override
    public final void configRequestBuilder(Request.Builder builder) {
        builder.get();
    }

    @Override
    public String requestUrl() throws IOException {
        String sereverUrl = getServerUrl();
        Map<String, String> parameters = getParameters();
        // When getParameters returns null, the server URL is returned as is without being parsed.
        // Otherwise a URL that HttpUrl cannot parse raises IOException.
        if (parameters != null) {
            HttpUrl httpUrl = HttpUrl.parse(sereverUrl);
            if (httpUrl == null){
                throw new IOException("Illegal url: " + sereverUrl);
            }
            okhttp3.HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                httpUrlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            sereverUrl = httpUrlBuilder.build().toString();
        }
        return sereverUrl;
    }

    public abstract Map<String,String> getParameters();
}
