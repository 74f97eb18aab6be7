// Stand-in for the Facebook SDK (com.facebook.android:facebook-core), FacebookSdk: records initialisation.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static Context sContext;

    public static void sdkInitialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return sContext != null;
    }
}
