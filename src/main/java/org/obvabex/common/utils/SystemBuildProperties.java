package org.obvabex.common.utils;

import android.text.TextUtils;

/**
 * System build properties for the ROM probe: a property is read from android.os.SystemProperties,
 * and an absent or empty one gives the default.
 */
public class SystemBuildProperties {
    private static final SystemBuildProperties sInstance = new SystemBuildProperties();

    public static SystemBuildProperties getsInstance() {
        return sInstance;
    }

    public String getPropertyByFuzzy(String key, String defaultValue) {
        String value = LibraryHelper.getSystemProperty(key);
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
