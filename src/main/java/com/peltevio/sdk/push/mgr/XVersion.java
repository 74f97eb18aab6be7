/*
 * Builds the client version header value. App id, app version, client type 1, locale,
 * manufacturer, model, API level and SDK version 228 are URL-encoded as key=value pairs, each
 * ended by ';'. The result is then cut down to printable ASCII. Pair order follows HashMap
 * iteration, so it is not fixed.
 */
package com.peltevio.sdk.push.mgr;

import android.os.Build;

import com.peltevio.sdk.push.PushSdk;
import com.peltevio.sdk.push.utils.LocaleUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.obvabex.common.impl.BaseXalContext;

/**
 * Builds the client version header value from app and device properties.
 */
public class XVersion {
    public static final String APPID = "app_id";
    public static final String LANG = "lang";
    public static final String APPVERSION = "app_version";
    public static final String CLIENTTYPE = "client_type";
    public static final String MANUFACTURER = "manufacturer";
    public static final String MODEL = "model";
    public static final String OS = "os";
    public static final String SDKVERSION = "sdk_version";

    public static String getXVersion() {
        String appid = PushSdk.getConfig().getAppId();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(APPID, appid);
        params.put(APPVERSION, BaseXalContext.getVersionName());
        params.put(CLIENTTYPE, String.valueOf(1));
        // The lang pair is left out when LocaleUtils returns no locale.
        if (LocaleUtils.getDefault() != null) {
            params.put(LANG, LocaleUtils.getDefault().toString());
        }
        params.put(MANUFACTURER, Build.MANUFACTURER);
        params.put(MODEL, Build.MODEL);
        params.put(OS, String.valueOf(Build.VERSION.SDK_INT));
        params.put(SDKVERSION, String.valueOf(228));
        String paramsStr = encodeParameters(params, "UTF-8");
        if(paramsStr != null) {
             paramsStr = filterNonAsciiString(paramsStr);
        }
        return paramsStr;
    }

    /**
     * A null value drops the whole pair, key included: {model=null, os=33} gives "os=33;". Every
     * pair, the last one too, ends with ';'.
     */
    public static String encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append(';');
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            // The checked exception is rethrown unchecked; with "UTF-8", which every Java platform
            // supports, this path is not reached.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * Keeps only characters 0x20 through 0x7e.
     */
    public static String filterNonAsciiString(String str) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0, c = 0; i < str.length(); i++) {
            c = str.charAt(i);
            if (c >= 0x20 && c <= 0x7e) buf.append((char) c);
        }

        return buf.toString();
    }
}
