package org.zenlatec.analytics.biz;

import android.content.Context;

/**
 * The SDK maker's own hosts for packages it signed. No such host is known to this build, so every
 * package takes the URLs of its config builder.
 */
public class ServerUrlConfig {
    public static boolean isPackageSignatureValid(Context context) {
        return false;
    }

    public static String getHostPrimary() {
        return null;
    }

    public static String getHostSecondary() {
        return null;
    }
}
