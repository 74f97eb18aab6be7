/*
 * Turns a key into a value by looking up an Android string resource with the same name in the
 * app's own package, and returns null when no such resource exists.
 */
package com.sylatec.library.util;

import android.content.Context;
import android.content.res.Resources;

public class Configuration {
    public final Context context;
    public final Resources resources;

    public Configuration(Context context) {
        this.context = context;
        resources = context.getResources();

    }

    public String get(String key) {
        int id = resources.getIdentifier(key, "string", context.getPackageName());
        // getIdentifier gives 0 when no resource matches, so null here tells callers to use their
        // own fallback.
        if (id <= 0) {
            return null;
        }
        return resources.getString(id);
    }
}
