/*
 * A single instance holds the pid set by initParms. getCommonParams combines it with the package,
 * version, channel, locale and SDK level into one query string.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

import org.obvabex.common.impl.BaseXalContext;

/**
 * The common query parameters a product sends to its servers.
 */
public class ParamUtils {

    private static final ParamUtils INSTANCE = new ParamUtils();

    /**
     * Null until initParms runs; it is then sent as an empty "pid=".
     */
    private String pid;

    public static void initParms(String pid) {
        INSTANCE.pid = pid;
    }

    public static ParamUtils getInstance() {
        return INSTANCE;
    }

    /** "pid=..&pkg=..&versionCode=..&versionName=..&channel=..&lang=..&sdk=.." plus extra when given. */
    public String getCommonParams(Context context, String extra, String channel) {
        StringBuilder sb = new StringBuilder();
        append(sb, "pid", pid);
        append(sb, "pkg", context.getPackageName());
        append(sb, "versionCode", String.valueOf(BaseXalContext.getVersionCode()));
        append(sb, "versionName", BaseXalContext.getVersionName());
        append(sb, "channel", channel);
        append(sb, "lang", Locale.getDefault().toString());
        append(sb, "sdk", String.valueOf(Build.VERSION.SDK_INT));
        // extra is appended as given, not encoded, so the caller must encode it.
        if (extra != null && !extra.isEmpty()) {
            sb.append('&').append(extra);
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        // An ampersand is added only between pairs, never at the start.
        if (sb.length() > 0) {
            sb.append('&');
        }
        // Only values are encoded and null becomes empty: channel "a b" gives "channel=a%20b".
        sb.append(key).append('=').append(value == null ? "" : Uri.encode(value));
    }
}
