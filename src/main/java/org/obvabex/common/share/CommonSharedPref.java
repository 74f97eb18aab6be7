/*
 * Static helpers that read and write single typed values in a named preference file, where keySp
 * is the file name. Each call looks up the shared InnerSharedPref instance for that name, so reads
 * see values written by earlier calls on the same name even before they reach disk. Each write
 * opens a fresh editor, stages one change and applies it.
 */
package org.obvabex.common.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.obvabex.common.sp.InnerSharedPref;

@Deprecated
public class CommonSharedPref {

    /**
     * Uses the application context when one exists, always in private mode. InnerSharedPref throws
     * IllegalArgumentException on a null context or an empty fileName, so every helper below does
     * too.
     */
    public static SharedPreferences getPrefs(Context context, String fileName) {
        Context appContext = context.getApplicationContext();
        return InnerSharedPref.getSharedPreferences(appContext != null ? appContext : context, fileName, Context.MODE_PRIVATE);
    }

    /**
     * 字段是否存在
     *
     * @param key 字段名
     * @return 是否存在
     */
    public static boolean containsKey(String keySp, Context context, String key) {
        // A null or empty key answers false before the file is opened.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        SharedPreferences sp = getPrefs(context, keySp);
        if (sp != null) {
            return sp.contains(key);
        }
        return false;
    }

    /**
     * 获取boolean型字段值
     *
     * @param key 字段名
     * @return boolean的字段值
     */
    public static boolean getBoolean(String keySp, Context ctx, String key, boolean defValue) {
        SharedPreferences sp = getPrefs(ctx, keySp);
        // Gives the stored value, or defValue when the key is absent or was removed but not yet
        // flushed.
        return sp.getBoolean(key, defValue);
    }

    /**
     * 获取Editor
     *
     * @return Editor对象
     */
    public static SharedPreferences.Editor getEditor(String keySp, Context context) {
        // The editor is returned unsaved: its changes take effect only when the caller calls
        // commit or apply on it.
        final SharedPreferences sp = getPrefs(context, keySp);
        SharedPreferences.Editor editor = sp.edit();
        return editor;
    }

    /**
     * int字段值
     *
     * @param key 字段名
     * @return int类型字段值
     */
    public static int getInt(String keySp, Context context, String key, int defValue) {
        SharedPreferences sp = getPrefs(context, keySp);
        return sp.getInt(key, defValue);
    }

    /**
     * long类型的字段值
     *
     * @param key 字段名
     * @return long类型字段值
     */
    public static long getLong(String keySp, Context context, String key, long defValue) {
        SharedPreferences sp = getPrefs(context, keySp);
        return sp.getLong(key, defValue);
    }

    /**
     * 获取String
     *
     * @param key 字段名
     * @return String类型的字段值
     */
    public static String getString(String keySp, Context ctx, String key, String defValue) {
        SharedPreferences sp = getPrefs(ctx, keySp);
        return sp.getString(key, defValue);
    }

    /**
     * 移除指定key的字段
     *
     * @param key 字段名
     * @param ctx 上下文对象
     */
    public static void remove(String keySp, Context ctx, String key) {
        // Removes through the cache layer, so until the background write finishes, reads on this
        // file already return the default for key.
        SharedPreferences.Editor editor = getPrefs(ctx, keySp).edit();
        editor.remove(key);
        // apply returns at once and the disk write runs on InnerSharedPref's single background
        // thread, while later reads through this file already see the change from memory.
        editor.apply();
    }

    /**
     * 设置boolean字段值
     *
     * @param key   字段名
     * @param value 字段值
     */
    public static void setBoolean(String keySp, Context ctx, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(ctx, keySp).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * 设置int值
     *
     * @param key   字段名
     * @param value int字段值
     */
    public static void setInt(String keySp, Context ctx, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(ctx, keySp).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * 设置Long字段值
     *
     * @param key   字段名
     * @param value 字段值
     */
    public static void setLong(String keySp, Context ctx, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(ctx, keySp).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * 设置String字段值
     *
     * @param key   字段名
     * @param value 字段值
     */
    public static void setString(String keySp, Context ctx, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(ctx, keySp).edit();
        editor.putString(key, value);
        editor.apply();
    }

}
