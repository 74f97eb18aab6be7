/*
 * Thin static helpers over a single SharedPreferences file named "MainAlex", fetched through
 * InnerSharedPref with the base context on every call.
 */
package org.zenlatec.analytics.utils;

import android.content.SharedPreferences;

import java.util.Set;

import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.sp.InnerSharedPref;

public class PrefsHelper {
    public static SharedPreferences getPreferences() {
        return InnerSharedPref.getSharedPreferences(BaseXalContext.getContext(), "MainAlex");
    }

    /**
     * Each call returns a new Editor, and its changes land only when that editor is applied.
     * Callers batching several writes must keep and apply one editor.
     */
    public static SharedPreferences.Editor getEditor() {
        return InnerSharedPref.getSharedPreferences(BaseXalContext.getContext(), "MainAlex").edit();
    }


    /**
     * The save methods use apply: the new value is readable at once, but the disk write happens
     * later.
     */
    public static void saveLong(String key, long value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(String key, long defVal) {
        return getPreferences().getLong(key, defVal);
    }

    public static void saveBoolean(String key, boolean enable) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(key, enable);
        editor.apply();
    }

    public static boolean getBoolean(String key, boolean defVal) {
        return getPreferences().getBoolean(key, defVal);
    }

    /**
     * Only stages the value on the caller's editor. Nothing is stored until that editor is
     * applied.
     */
    public static void putInt(String key, int value,SharedPreferences.Editor editor) {
        editor.putInt(key, value);
    }

    public static void saveInt(String key, int value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(String key, int defVal) {
        return getPreferences().getInt(key, defVal);
    }

    /**
     * The returned set must not be changed in place. Copy it before adding entries and writing it
     * back.
     */
    public static Set<String> getStringSet(String key, Set<String> defVal) {
        return getPreferences().getStringSet(key, defVal);
    }

    /**
     * Removes the key on a fresh editor and applies it right away.
     */
    public static void removeKey(String key) {
        getEditor().remove(key).apply();
    }
}
