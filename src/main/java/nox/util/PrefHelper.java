/*
 * Thin wrappers that read and write int and long values in the "nox" preference file through
 * SharedPref, so callers pass only a key and a default.
 */
package nox.util;

import android.content.Context;

import org.bridevo.sharedpref.SharedPref;

/**
 * Nox's own values, kept in the shared preference file "nox".
 */
public class PrefHelper {
    /**
     * Every method here passes this file name, so all of these values live together in that one
     * file.
     */
    public static final String PREF_FILE = "nox";

    public static int getInt(Context context, String key, int defValue) {
        return SharedPref.getInt(context, PREF_FILE, key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPref.setInt(context, PREF_FILE, key, value);
    }

    public static long getLong(Context context, String key, long defValue) {
        return SharedPref.getLong(context, PREF_FILE, key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPref.setLong(context, PREF_FILE, key, value);
    }
}
