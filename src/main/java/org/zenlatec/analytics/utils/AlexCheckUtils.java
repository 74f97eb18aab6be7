package org.zenlatec.analytics.utils;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

import alex.exception.AlexException;
import alex.validation.EventValidator;

import org.zenlatec.analytics.biz.EventLogger2;

public class AlexCheckUtils {

    /**
     * Copies the valid entries of a collector's status bundle into out, keys stripped of their
     * type suffix; "AA_" keys are copied as they are.
     */
    public static void checkStatusBundle(Bundle out, Bundle in) {
        for (String key : new HashSet<>(in.keySet())) {
            Object value = in.get(key);
            try {
                if (key.startsWith("AA_")) {
                    out.putAll(copyOf(in, key));
                }
                if (!EventValidator.validateStatusParam(key, value, out, in)) {
                    out.remove(key);
                }
            } catch (AlexException e) {
                // an overlong key is left out
            }
        }
    }

    private static Bundle copyOf(Bundle in, String key) {
        Bundle b = new Bundle(in);
        for (String k : in.keySet()) {
            if (!k.equals(key)) {
                b.remove(k);
            }
        }
        return b;
    }

    /**
     * A failed upload to an empty server URL is logged as the missing-URL error.
     */
    public static void checkUrlAvailable(int code, String url) {
        if (code != 0 && TextUtils.isEmpty(url)) {
            EventLogger2.logErrorCode(7);
        }
    }

    public static boolean isInstanceOfString(Object value) {
        return value instanceof String;
    }

    public static boolean isInstanceOfInteger(Object value) {
        return value instanceof Integer || value instanceof Long;
    }

    public static boolean isInstanceOfDecimal(Object value) {
        return value instanceof Double || value instanceof Float;
    }

    public static boolean isInstanceOfBoolean(Object value) {
        return value instanceof Boolean;
    }

    public static boolean isInstanceOfStringArray(Object value) {
        if (!(value instanceof ArrayList)) {
            return false;
        }
        for (Object o : (ArrayList<?>) value) {
            if (o != null && !(o instanceof String)) {
                return false;
            }
        }
        return true;
    }
}
