/*
 * Small helpers for M3U8 parsing: a bandwidth-to-resolution label, a main-thread check and quote
 * stripping.
 */
package com.syrenor.downloadlibrary.m3u8.m3u8parser;

import android.os.Looper;
import android.text.TextUtils;

public class M3u8Utils {

    /**
     * Maps bits per second to a label using strict thresholds. '1000000' is above 900000 and gives
     * 720P, while exactly 900000 gives 480P. Non-numeric text gives an empty string.
     */
    public static final String getResolutionFromBandWidth(String bandWidth) {
        if (TextUtils.isEmpty(bandWidth)) {
            return "";
        }
        String result = "";
        try {
            int value = Integer.parseInt(bandWidth);
            if (value > 2000000) {
                result = "1080P";
            } else if (value > 900000) {
                result = "720P";
            } else if (value > 450000) {
                result = "480P";
            } else if (value > 300000) {
                result = "360P";
            } else {
                result = "240P";
            }
        } catch (Exception e) {
            // ignore...
        }
        return result;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Removes at most one leading and one trailing double quote, each independently, so '"abc'
     * becomes abc. Null or empty input is returned unchanged.
     */
    public static String stripQuotes(String string) {

        if (TextUtils.isEmpty(string)) {
            return string;
        }

        String result = string;
        if (result.startsWith("\"")) {
            result = result.substring(1);
        }

        if (result.endsWith("\"")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

}
