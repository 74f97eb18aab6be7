/*
 * Holds seven values fixed at construction; each is exposed both as a public final field and
 * through a getter that returns it unchanged.
 */
package org.dorralor.api.middleware;

import android.app.Application;

/**
 * The host app's values that the bridge installs into BaseXalContext.
 */
public class AppInfo {
    public final Application application;
    public final int versionCode;
    public final String versionName;
    public final boolean apusBrand;
    public final String persistProcessName;
    /**
     * The name and icon resource ids are plain ints; nothing here checks that they resolve to
     * resources.
     */
    public final int appNameResId;
    public final int appIconResId;

    /**
     * No argument is checked, so a null application, versionName or persistProcessName is stored
     * and later returned as null.
     */
    public AppInfo(Application application, int versionCode, String versionName, boolean apusBrand,
                   String persistProcessName, int appNameResId, int appIconResId) {
        this.application = application;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.apusBrand = apusBrand;
        this.persistProcessName = persistProcessName;
        this.appNameResId = appNameResId;
        this.appIconResId = appIconResId;
    }

    public Application getApplication() {
        return application;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isApusBrand() {
        return apusBrand;
    }

    public String getPersistProcessName() {
        return persistProcessName;
    }

    public int getAppNameResId() {
        return appNameResId;
    }

    public int getAppIconResId() {
        return appIconResId;
    }
}
