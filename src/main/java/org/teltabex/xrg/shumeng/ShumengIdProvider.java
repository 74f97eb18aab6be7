package org.teltabex.xrg.shumeng;

import android.content.Context;

/**
 * Reads the id that the Shumeng device SDK keeps in its preferences ("<package>_dna", key
 * "device_id"), the same file and key ShumengIdChecker watches.
 */
public final class ShumengIdProvider {

    public static String getShumengId(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_dna", Context.MODE_PRIVATE)
                .getString("device_id", null);
    }
}
