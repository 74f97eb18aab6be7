/*
 * Builds a browser-style User-Agent string from the OS release, default locale, device model and
 * build id. It caches the result in a static field, so later changes to the locale do not change
 * it.
 */
package org.obvabex.common.net;

import android.os.Build;

import java.util.Locale;

/**
 * create User-Agent for http client
 */

@Deprecated
public class UserAgent {

    public static String userAgent;

    /**
     * Keeps only characters 32 through 126, the printable ASCII range. For example, a model name
     * "Café" becomes "Caf", which keeps the header value plain ASCII.
     */
    public static String stripNonPrintable(String agent) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < agent.length(); i++) {
            char c = agent.charAt(i);
            if ( c >= 32 && c <= 126) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Synchronized with the cache check, so concurrent first callers build the string once and all
     * see the same value. Assigning userAgent directly bypasses this and is returned as-is.
     */
    public static synchronized String getCurrentUserAgent() {
        if (userAgent != null) {
            return userAgent;
        }

        StringBuilder agent = new StringBuilder();
        agent.append("Mozilla/5.0 (Linux; Android ");
        String sdkVersion = Build.VERSION.RELEASE;
        // An empty release string is replaced by "1.0". An empty model appends nothing, giving ";
        // Build/" followed by the build id.
        if (sdkVersion.length() > 0) {
            agent.append(sdkVersion);
        } else {
            agent.append("1.0");
        }
        agent.append("; ");

        Locale current = Locale.getDefault();
        agent.append(current.toString());

        agent.append("; ");
        String model = Build.MODEL;
        if (model.length() > 0) {
            agent.append(model);
        }
        agent.append(" Build/");
        agent.append(Build.ID);
        agent.append(")");

        agent.append(" AppleWebKit/537.36 (KHTML, like Gecko)");

        // append browser info: <Vendor>/<Version>
        agent.append(" Version/4.0");
        agent.append(" Chrome/30.0.0.0 Mobile Safari/537.36");

        userAgent = stripNonPrintable(agent.toString());
        return userAgent;
    }
}
