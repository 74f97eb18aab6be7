/*
 * Static entry points to one shared instance. Passing null makes the token come from manifest
 * meta-data.
 */
package org.syvorix.libadt;

public class AdjustWrapper extends AdjustManager {

    public static final AdjustWrapper instance = new AdjustWrapper();

    public static void initAdJustSdk() {
        instance.initSdk(null);
    }

    public static void initAdJustSdk(String appToken) {
        instance.initSdk(appToken);

    }
}
