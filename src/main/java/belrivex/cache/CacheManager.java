package belrivex.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the PUUID record in the app's private preferences; "" until a record was written.
 */
public class CacheManager {
    public static final String PREF_NAME = "pu";
    public static final String KEY_RECORD = "rc";

    public static String getCacheInfo(Context context) {
        return prefs(context).getString(KEY_RECORD, "");
    }

    public static void updateRecord(Context context, String record) {
        prefs(context).edit().putString(KEY_RECORD, record).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
