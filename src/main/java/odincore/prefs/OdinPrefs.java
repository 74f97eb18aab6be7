/*
 * Reads and writes strings in the private "odin_prefs" preferences. getString gives null for a
 * missing key, and putString saves with apply, which writes asynchronously.
 */
package odincore.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class OdinPrefs {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("odin_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
