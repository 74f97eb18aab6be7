/*
 * Joins relative playlist and segment URIs onto the URL they came from, and extracts host, scheme
 * and path from URLs. resolveUrl is the core. Absolute http(s) references pass through unchanged.
 * Root-relative references get the base's scheme and host from getScheme and getHost. Other
 * references replace the last path component of the base. The helpers fall back to string slicing
 * when java.net.URI cannot parse the text.
 */
package com.syrenor.downloadlibrary.m3u8.m3u8parser;

import android.text.TextUtils;

import java.net.URI;

/**
 * UrlUtils 自动识别拼接m3u8 url 和ts url
 */
public class UrlUtils {
    /**
     * Returns host of an URL
     */
    public static String getHost(String url) {
        if (url == null) {
            return "";
        }
        int startSlash = url.indexOf('/', 8);
        if (startSlash != -1) {
            url = url.substring(0, startSlash);
        }
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (Exception e) {
        }
        String host = null;
        if (uri != null) {
            host = uri.getHost();
        }
        if (host == null) {
            return stripScheme(url);
        } else {
            return host;
        }
    }

    public static final String resolveUrl(String url1, String url2) {
        // Anything starting with "http" is taken as already absolute. An empty base or empty
        // reference returns the reference unchanged.
        if (TextUtils.isEmpty(url1) || TextUtils.isEmpty(url2) || url2.startsWith("http")) {
            return url2;
        }
        String errorResult = url2;
        String schema = getScheme(url1);
        if (url2.startsWith("/")) {
            String host = getHost(url1);
            errorResult = schema + "://" + host + url2;
        } else {
            // The query is removed first, so a slash inside it cannot be mistaken for the end of
            // the directory.
            int search_index = url1.indexOf("?");
            if (search_index > 0) {
                url1 = url1.substring(0, search_index);
            }
            if (url1.endsWith("/") && url1.length() > 1) {
                return url1 + url2;
            }
            int index = url1.lastIndexOf("/");
            if (index > 0) {
                String part = url1.substring(0, index + 1);
                errorResult = part + url2;
            }
        }

        return errorResult;
    }

    public static String stripScheme(final String url) {
        if (url == null) {
            return null;
        }
        String baseUrl = url.trim();
        int startIndex = 0;
        if (baseUrl.startsWith("http://")) {
            startIndex = "http://".length();
        } else if (baseUrl.startsWith("https://")) {
            startIndex = "https://".length();
        }
        try {
            return baseUrl.substring(startIndex);
        } catch (Exception e) {
            return url;
        }
    }

    public static boolean isM3u8Url(String url) {
        boolean ret = false;
        String path = getPath(url);
        if (!TextUtils.isEmpty(path)) {
            // Only the lowercased path is compared, so the query is ignored and ".M3U8" also
            // matches.
            path = path.toLowerCase();
            ret = path.endsWith(".m3u8");
        }
        return ret;
    }

    public static final String getPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String path = null;
        try {
            URI u = new URI(url);
            path = u.getPath();
        } catch (Exception e) {
        }
        // Fallback when URI fails or yields no path: takes the text after the first slash
        // following "://". The result drops that slash and can still include a query.
        if (TextUtils.isEmpty(path)) {
            String temp = null;
            int index = url.indexOf("://");
            if (index > 0) {
                temp = url.substring(index + 3);
                index = temp.indexOf("/");
                if (index > 0 && index < temp.length() - 1) {
                    path = temp.substring(index + 1);
                }
            }
        }

        // One trailing slash is dropped, so "/a/b/" becomes "/a/b".
        if (!TextUtils.isEmpty(path) && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    public static final String getScheme(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                URI u = new URI(url);
                return u.getScheme();
            } catch (Exception e) {
            }
        }

        // Empty or unparseable input defaults to "http". A parseable URL without a scheme returns
        // null from the try block instead.
        return "http";
    }
}
