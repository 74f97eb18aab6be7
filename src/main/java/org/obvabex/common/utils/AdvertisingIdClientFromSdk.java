/*
 * Reads the advertising ID and the limit-ad-tracking flag from the Play Services identifier client
 * through reflection, so the class loads without that library present. The results stay in the
 * instance fields, and a later call returns true at once when an ID is already stored.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class AdvertisingIdClientFromSdk {

    public String advertisingId = null;
    public boolean limitAdTracking = false;

    public boolean fetchFromSdk(Context context) {
        if (TextUtils.isEmpty(advertisingId)) {
            // Query the Play Services AdvertisingIdClient via reflection
            try {
                Class advertisingIdClientCls = Class
                        .forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                Method advertisingIdInfoMethod = advertisingIdClientCls
                        .getMethod("getAdvertisingIdInfo", Context.class);
                Object advertisingIdInfo = advertisingIdInfoMethod
                        .invoke(null, context);

                Class advertisingIdInfoCls = Class
                        .forName("com.google.android.gms.ads.identifier.AdvertisingIdClient$Info");
                Method advertisingIdMethod = advertisingIdInfoCls
                        .getMethod("getId");
                Method limitAdMethod = advertisingIdInfoCls
                        .getMethod("isLimitAdTrackingEnabled");
                // The casts expect getId to return a String and isLimitAdTrackingEnabled to return
                // a Boolean. An empty or null ID still makes the method return true.
                this.advertisingId = (String) advertisingIdMethod
                        .invoke(advertisingIdInfo);
                this.limitAdTracking = (Boolean) limitAdMethod
                        .invoke(advertisingIdInfo);
            } catch (Exception e) {
                // Any failure, including the library being absent, empties the ID and reports
                // false so the caller can fall back to another source. limitAdTracking keeps its
                // previous value.
                this.advertisingId = "";
                return false;
            }
        }
        return true;
    }

}
