/*
 * Resolves SDK settings, mostly endpoint URLs, by key. A string resource named after the key, read
 * through the shared Configuration, takes precedence, and built-in defaults cover the listed keys.
 * init stores that Configuration in a static field, so init must run before get is called.
 */
package com.sylatec.library.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

public class Configurations {

    public static final String TAG = "SylatecSDK";

    /**
     * Set only by init; get reads it with no null check, so calling get before init fails with a
     * NullPointerException.
     */
    @SuppressLint("StaticFieldLeak")
    public static Configuration sInstances;

    public static final String ALEX_URL = "ALEX_URL";
    public static final String ALEX_ADVERTISEMENT_URL = "ALEX_ADVERTISEMENT_URL";
    public static final String CLOUD_ATTRIBUTE_URL = "CLOUD_ATTRIBUTE_URL";
    public static final String CLOUD_FILE_URL = "CLOUD_FILE_URL";
    public static final String ODIN_DEVICE_STABLE_URL = "ODIN_DEVICE_STABLE_URL";
    public static final String ODIN_DEVICE_DYNAMIC_URL = "ODIN_DEVICE_DYNAMIC_URL";
    public static final String ODIN_USER_URL = "ODIN_USER_URL";
    public static final String HERA_URL = "HERA_URL";
    public static final String GDPR_REPORT_URL = "GDPR_REPORT_URL";
    public static final String REG_URL = "REG_URL";
    public static final String REG_USERTAG_URL = "REG_USERTAG_URL";
    public static final String PUSH_URL = "PUSH_URL";

    public static void init(Context context) {
        sInstances = new Configuration(context);
    }

    /**
     * Known keys always yield a non-null result. An app resource wins, otherwise the default below
     * is used, and an unknown key gives an empty string.
     */
    public static String get(String key) {

        String value = sInstances.get(key);

        // A resource that exists but holds an empty string still counts as found and is returned
        // as is; only a missing resource falls through to the defaults.
        if (value != null) {
            return value;
        }

        // The switch compares strings with equals, so keys must match the constants exactly,
        // including case.
        switch (key) {
            case ALEX_URL:
                return "https://analytics-statistics.sdkhost.example/v5/r/w";
            case ALEX_ADVERTISEMENT_URL:
                return "https://analytics-track.sdkhost.example/v5/s/w";
            case CLOUD_ATTRIBUTE_URL:
                return "https://analytics-update.sdkhost.example/v6/c/u";
            case CLOUD_FILE_URL:
                return "https://analytics-update.sdkhost.example/v6/f/u";
            case ODIN_DEVICE_STABLE_URL:
                return "https://analytics-suser.sdkhost.example/v4/ds/w";
            case ODIN_DEVICE_DYNAMIC_URL:
                return "https://analytics-suser.sdkhost.example/v4/dd/w";
            case ODIN_USER_URL:
                return "https://analytics-suser.sdkhost.example/v4/u/w";
            case HERA_URL:
                return "https://c1.sdkhost.example/report_v2.php";

            case GDPR_REPORT_URL:
                return "https://analytics-pri-api.sdkhost.example";

            case REG_URL:
                return "https://r.sdkhost.example";
            case REG_USERTAG_URL:
                return "https://analytics-update.sdkhost.example";
            case PUSH_URL:
                return "https://push.sdkhost.example/";
            // An unknown key is logged and answered with an empty string rather than null, so
            // callers that concatenate or parse the value do not hit a null. They must check for
            // emptiness to notice that the key was not found.
            default:
                Log.e(TAG, "get: configuration value is null , key[" + key + "]");

                return "";
        }

    }


}
