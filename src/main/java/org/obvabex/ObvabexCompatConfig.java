/*
 * Copies the personal-recommendation headers built by ObvabexConfig onto an Apache HTTP request,
 * with one addHeader call per map entry.
 */
package org.obvabex;

import android.content.Context;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.obvabex.common.ObvabexConfig;

/**
 * Adapter that copies the personal-recommendation headers from ObvabexConfig onto an Apache
 * HTTP request.
 */
public class ObvabexCompatConfig {
    public static final boolean DEBUG = false;

    public static void injectRecommendRequest(Context context, HttpUriRequest httpRequest) {
        Map<String, String> recommendHeader = ObvabexConfig.getPersonalRecommendRequestHeader(context);
        Iterator<Map.Entry<String, String>> iter = recommendHeader.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> header = iter.next();
            // addHeader appends rather than replaces, so calling this twice on one request leaves
            // duplicate psrs and psri headers.
            httpRequest.addHeader(header.getKey(), header.getValue());
        }
    }
}
