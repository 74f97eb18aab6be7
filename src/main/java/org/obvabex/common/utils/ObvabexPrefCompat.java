/*
 * Reads and writes strings in the shared "obvabex" preferences and resolves a partner id. The id
 * comes from the preferences or, when absent, from the first line of the "pid" asset, which is
 * then stored back. getPid reads first without a lock and repeats the read under the class lock
 * before touching the asset. As a result, only one thread at a time reads the asset, and threads
 * that follow find the stored value.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ObvabexPrefCompat {

    /**
     * Opens the same "obvabex" file as ObvabexPref, so both classes share keys.
     */
    public static SharedPreferences getPreferences(Context context) {
        Context applicationContext = context.getApplicationContext();
        Context actualContext = applicationContext != null ? applicationContext : context;
        return actualContext.getSharedPreferences("obvabex",
                Context.MODE_MULTI_PROCESS);
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences prefs = ObvabexPrefCompat.getPreferences(context);
        return prefs.getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String values) {
        SharedPreferences.Editor editor = ObvabexPrefCompat.getPreferences(context).edit();
        editor.putString(key, values);
        editor.commit();
    }

    /**
     * Get Partner ID from preferences, falling back to assets
     * 
     * @param context
     *            current context
     * @return
     */
    public static String getPid(Context context) {
        String p_id = ObvabexPrefCompat.getString(context, "m_s_p", null);
        if (TextUtils.isEmpty(p_id)) {
            // The second read under the lock sees a value stored by a thread that got there first.
            synchronized (ObvabexPrefCompat.class) {
                p_id = ObvabexPrefCompat.getString(context, "m_s_p", null);
                if (TextUtils.isEmpty(p_id)) {
                    p_id = readPidFromAssets(context);
                    // If the asset is missing or empty, null or an empty string is stored;
                    // putString with null removes the key, and either way the next call reads the
                    // asset again.
                    ObvabexPrefCompat.setString(context, "m_s_p", p_id);
                }
            }
        }
        return p_id;
    }

    public static final String getRegClientId(Context context, String defaultValue) {
        return ObvabexPrefCompat.getString(context,
                "r_cl_i", defaultValue);
    }

    public static String readPidFromAssets(Context context) {
        BufferedReader br = null;
        String p_id = null;
        try {
            InputStream in = context.getAssets().open("pid");
            br = new BufferedReader(new InputStreamReader(in));
            // Only the first line counts; readLine strips the line terminator and returns null for
            // an empty file.
            p_id = br.readLine();
        } catch (Exception e) {
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (Exception e) {
            }
        }
        return p_id;
    }
}
