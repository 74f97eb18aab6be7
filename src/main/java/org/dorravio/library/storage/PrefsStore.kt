/*
 * Thin wrapper over SharedPreferences. Most methods use the "cloud" file obtained through
 * InnerSharedPref, while getStringFromPrefs and containsKey open any named file with MODE_PRIVATE.
 * Every write uses commit, which writes synchronously on the calling thread. Reads fall back to
 * fixed defaults: 0 for ints and for getMinLong, null for strings, and the caller's value for
 * getLong.
 */
package org.dorravio.library.storage

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import org.obvabex.common.sp.InnerSharedPref

object PrefsStore {

    /**
     * 保存Long型配置项。
     *
     * @param context 上下文
     * @param key 配置key
     * @param value Long型配置项的值
     */
    @JvmStatic
    @SuppressLint("ApplySharedPref")
    fun putLong(context: Context, key: String, value: Long) {
        InnerSharedPref.getSharedPreferences(context, "cloud").edit().putLong(key, value).commit()
    }

    /**
     * 保存接口配置项。
     */
    @JvmStatic
    @SuppressLint("ApplySharedPref")
    fun putInt(context: Context, key: String, value: Int) {
        InnerSharedPref.getSharedPreferences(context, "cloud").edit().putInt(key, value).commit()
    }

    @JvmStatic
    @SuppressLint("ApplySharedPref")
    fun putAll(context: Context, bundle: Bundle) {
        // Uses one editor and one commit, so all values land in a single write. Only Int, Long,
        // String and Boolean values are copied; values of any other type are skipped without
        // error.
        val editor = InnerSharedPref.getSharedPreferences(context, "cloud").edit()
        val keys = bundle.keySet()
        for (key in keys) {
            val v = bundle.get(key)
            if (v is Int) {
                editor.putInt(key, v)
            } else if (v is Long) {
                editor.putLong(key, v)
            } else if (v is String) {
                editor.putString(key, v)
            } else if (v is Boolean) {
                editor.putBoolean(key, v)
            }
        }
        editor.commit()
    }

    /**
     * 获取Long型配置项。
     *
     * @param context 上下文
     * @param key 配置key
     * @param defaultValue 默认值
     * @return Long型配置项的值
     */
    @JvmStatic
    fun getLong(context: Context, key: String, defaultValue: Long): Long {
        return InnerSharedPref.getSharedPreferences(context, "cloud").getLong(key, defaultValue)
    }

    /**
     * 获取接口配置项。
     */
    @JvmStatic
    fun getInt(context: Context, key: String): Int {
        // A missing key returns 0, which cannot be told apart from a stored 0.
        return InnerSharedPref.getSharedPreferences(context, "cloud").getInt(key, 0)
    }

    @JvmStatic
    fun getString(context: Context, key: String): String? {
        return InnerSharedPref.getSharedPreferences(context, "cloud").getString(key, null)
    }

    @JvmStatic
    fun getStringFromPrefs(context: Context, prefsName: String, key: String): String? {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null)
    }

    @JvmStatic
    fun getMinLong(context: Context, key1: String, key2: String): Long {
        val prefs = InnerSharedPref.getSharedPreferences(context, "cloud")
        // A missing key counts as 0. For example, key1=500 with key2 missing gives 0, not 500.
        return Math.min(prefs.getLong(key1, 0), prefs.getLong(key2, 0))
    }

    @JvmStatic
    fun containsKey(context: Context, prefsName: String, key: String): Boolean {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).contains(key)
    }

}
