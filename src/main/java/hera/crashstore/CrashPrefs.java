/*
 * Static helpers over the one private preferences file "c_g_s", which holds a crash counter, crash
 * and upload times, the privacy-consent flag and the last seen app version, plus plain int, long
 * and string access for other keys. Each call fetches the preferences from the given Context, so
 * no setup or call order is needed. saveCrashTime, saveUploadTime and setPrivacyAgreedCommit write
 * with commit(), which blocks until the data is on disk; the other writers use apply(), which
 * returns at once.
 */
package hera.crashstore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class CrashPrefs {

    /**
     * The count starts from 0 when the key is absent, so the first call stores 1, as does the
     * first call after clearCrashCount.
     */
    public static void incrementCrashCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences("c_g_s", Context.MODE_PRIVATE);
        int count = sp.getInt("cc", 0) + 1;
        sp.edit().putInt("cc", count).apply();
    }

    public static void clearCrashCount(Context context) {
        context.getSharedPreferences("c_g_s", Context.MODE_PRIVATE)
                .edit().remove("cc").apply();
    }

    /**
     * Returns 0 when nothing has been counted or after clearCrashCount removed the key.
     */
    public static int getCrashCount(Context context) {
        return context.getSharedPreferences("c_g_s", Context.MODE_PRIVATE)
                .getInt("cc", 0);
    }

    /**
     * Returns null for an absent key; SharedPreferences throws ClassCastException if the key holds
     * another type.
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences("c_g_s", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    public static void putInt(Context context, String key, int val) {
        context.getSharedPreferences("c_g_s", Context.MODE_PRIVATE)
                .edit()
                .putInt(key, val)
                .apply();
    }

    public static int getInt(Context context, String key, int defVal) {
        return context.getSharedPreferences("c_g_s", Context.MODE_PRIVATE)
                .getInt(key, defVal);
    }

    public static void putLong(Context context, String key, long val) {
        context.getSharedPreferences("c_g_s", Context.MODE_PRIVATE)
                .edit()
                .putLong(key, val)
                .apply();
    }

    public static long getLong(Context context, String key, long defVal) {
        return context.getSharedPreferences("c_g_s", Context.MODE_PRIVATE)
                .getLong(key, defVal);
    }

    // --- 上传时间 ---

    @SuppressLint("ApplySharedPref")
    public static void saveCrashTime(Context context, long crashTime) {
        // commit() writes synchronously, so the time is on disk before the method returns, unlike
        // putLong's apply().
        SharedPreferences sp = context.getSharedPreferences("c_g_s", Context.MODE_PRIVATE);
        sp.edit()
                .putLong("l_crash_time", crashTime)
                .commit();
    }

    public static void saveUploadTime(Context context, long uploadTime) {
        SharedPreferences sp = context.getSharedPreferences("c_g_s", Context.MODE_PRIVATE);
        sp.edit()
                .putLong("u_g_t", uploadTime)
                .commit();
    }

    public static long getUploadTime(Context context) {
        // Reads the key written by saveUploadTime; 0 means no upload time was saved.
        return getLong(context, "u_g_t", 0);
    }

    // --- 隐私协议 ---

    public static boolean isPrivacyAgreed(Context context) {
        SharedPreferences sp = context.getSharedPreferences("c_g_s", Context.MODE_PRIVATE);
        return sp.getBoolean("hera_privacy_agree", false);
    }

    /**
     * Same key as setPrivacyAgreedApply, but this variant blocks until the value is written to
     * disk.
     */
    @SuppressLint("ApplySharedPref")
    public static void setPrivacyAgreedCommit(Context context, boolean agree) {
        SharedPreferences sp = context.getSharedPreferences("c_g_s", Context.MODE_PRIVATE);
        sp.edit()
                .putBoolean("hera_privacy_agree", agree)
                .commit();
    }

    /**
     * The new value is visible to isPrivacyAgreed at once, while the disk write happens later in
     * the background.
     */
    @SuppressLint("ApplySharedPref")
    public static void setPrivacyAgreedApply(Context context, boolean agree) {
        SharedPreferences sp = context.getSharedPreferences("c_g_s", Context.MODE_PRIVATE);
        sp.edit()
                .putBoolean("hera_privacy_agree", agree)
                .apply();
    }

    // --- 版本更新 ---

    public static boolean updateAppVersion(Context context, String appVersion, int versionCode) {
        // True on the first call (no stored "a_v") and whenever versionCode differs from "a_v_c";
        // for example stored code 5 and new code 6 gives true, stores 6 and copies 5 and the old
        // name into "l_a_v_c" and "l_a_v".
        boolean result;
        SharedPreferences sp = context.getSharedPreferences("c_g_s", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        String lastVersion = sp.getString("a_v", null);
        // An empty stored name counts as none, so the previous-version keys are not written on
        // this path.
        if (TextUtils.isEmpty(lastVersion)) {
            result = true;
            ed.putString("a_v", appVersion);
            ed.putInt("a_v_c", versionCode);
        } else {
            // If only the name was stored, the code reads as -1, so any real versionCode counts as
            // a change.
            int lastVersionCode = sp.getInt("a_v_c", -1);
            result = (versionCode != lastVersionCode);
            if (result) {
                ed.putString("a_v", appVersion);
                ed.putInt("a_v_c", versionCode);

                ed.putString("l_a_v", lastVersion);
                ed.putInt("l_a_v_c", lastVersionCode);
            }
        }
        // Runs even when nothing was put; that empty edit changes nothing.
        ed.apply();
        return result;
    }
}
