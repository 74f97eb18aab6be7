/*
 * Builds the personal-recommendation headers. psrs says whether personalized content is on, and
 * psri carries an MD5 token kept in ObvabexPref. The token is reused across calls and regenerated
 * when none is stored or when the setting differs from the one cached with it. The two
 * injectRecommendRequest overloads merge these headers into a header map or an Apache request.
 */
package org.obvabex.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpUriRequest;
import org.obvabex.common.utils.ConvertUtil;
import org.obvabex.common.utils.FantasyUtils;
import org.obvabex.common.utils.ObvabexPref;

public class ObvabexConfig {
    public static final boolean DEBUG = false;

    public static HashMap<String, String> getPersonalRecommendRequestHeader(Context context) {
        HashMap<String, String> addHeaders = new HashMap<String, String>();

        boolean isPersonalCtrlEnable = FantasyUtils.isPersonalizedContentEnable(context);

        addHeaders.put("psrs", isPersonalCtrlEnable ? "1" : "0");

        boolean isCacheValid = true;

        boolean cachePersonalCtrlSwitch = ObvabexPref.getBoolean(context,
                "pscce", false);
        String cachePersonalCtrlId = ObvabexPref.getString(context,
                "pscci", null);
        // A change in the setting rotates the id; e.g. cached false but now enabled gives a fresh
        // token and stores true as the cached switch.
        if (cachePersonalCtrlSwitch != isPersonalCtrlEnable) {
            cachePersonalCtrlId = createRandomMd5Token();
            ObvabexPref.setBoolean(context, "pscce",
                    isPersonalCtrlEnable);
            isCacheValid = false;
        }
        // Covers the first call with the setting off: the switch check passes because both are
        // false, but no id is stored yet, so a token is made here.
        if (TextUtils.isEmpty(cachePersonalCtrlId)) {
            cachePersonalCtrlId = createRandomMd5Token();
            isCacheValid = false;
        }
        // Writes the id only when it changed, so repeated calls with a stable setting cost no
        // preference write.
        if (!isCacheValid) {
            ObvabexPref.setString(context, "pscci",
                    cachePersonalCtrlId);
        }

        addHeaders.put("psri", cachePersonalCtrlId);

        return addHeaders;
    }

    public static String createRandomMd5Token() {
        String token = UUID.randomUUID().toString();
        return ConvertUtil.getMD5(token);
    }

    public static HashMap<String, String> injectRecommendRequest(Context context,
            HashMap<String, String> headers) {
        HashMap<String, String> addHeaders = getPersonalRecommendRequestHeader(context);

        if (headers == null) {
            headers = new HashMap<String, String>();
        }

        if (addHeaders != null) {
            // putAll overwrites any psrs or psri value the caller had already put in the map.
            headers.putAll(addHeaders);
        }

        return headers;
    }

    public static void injectRecommendRequest(Context context, HttpUriRequest httpRequest) {
        Map<String, String> recommendHeader = ObvabexConfig.getPersonalRecommendRequestHeader(context);
        Iterator<Map.Entry<String, String>> iter = recommendHeader.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> header = iter.next();
            httpRequest.addHeader(header.getKey(), header.getValue());
        }
    }
}
