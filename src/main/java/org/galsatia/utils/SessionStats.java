/*
 * Stores network statistics in a private preference file. Each value is keyed by the stat name, a
 * CRC32 of the base URL and a CRC32 of the current process name, so different processes and
 * endpoints write to separate keys.
 */
package org.galsatia.utils;

import android.content.Context;

import java.util.zip.CRC32;

import org.obvabex.common.sp.InnerSharedPref;
import org.obvabex.common.utils.ProcessUtil;

public class SessionStats {

    private static final String PREF_SESSION_STATS = "pref_session_stat";
    private static final String KEY_LAST_TRANSFER_RATE = "pref_l_t_rate";
    private static final String KEY_LAST_SESSION_CONNECT_TIME = "pref_l_c_t";
    private static final String KEY_LAST_SESSION_RESPONSE_TIME = "pref_l_r_t";

    /**
     * The key has the form key_urlCrc_pnCrc. Both CRC values are unsigned longs, so the key never
     * contains a minus sign.
     */
    public static String buildPrefKey(String baseUrl, String key) {
        final String pn = ProcessUtil.getCurrentProcessName();
        CRC32 crc32 = new CRC32();
        crc32.update(baseUrl.getBytes());
        long urlCrc = crc32.getValue();
        crc32.reset();
        crc32.update(pn.getBytes());
        long pnCrc = crc32.getValue();
        return key + "_" + urlCrc + "_" + pnCrc ;
    }

    public static void saveTransferRate(Context context, String baseUrl, int rate) {
        InnerSharedPref.getSharedPreferences(context, PREF_SESSION_STATS, Context.MODE_PRIVATE)
                .edit().putInt(buildPrefKey(baseUrl, KEY_LAST_TRANSFER_RATE), rate).apply();
    }

    public static void saveConnectTimes(Context context, String baseUrl, long connect, long response) {
        // Both times are written through one editor and applied together.
        InnerSharedPref.getSharedPreferences(context, PREF_SESSION_STATS, Context.MODE_PRIVATE)
                .edit().putLong(buildPrefKey(baseUrl, KEY_LAST_SESSION_CONNECT_TIME), connect)
                .putLong(buildPrefKey(baseUrl, KEY_LAST_SESSION_RESPONSE_TIME), response).apply();
    }

    @Override
    public String toString() {
        return "";
    }
}
