/*
 * Names the JSON fields used in request envelopes, request payloads and parsed responses.
 * getAdvertisingID connects an AdvertisingIdClientHelper, then reads the helper's static
 * advertisingId field and returns it. Any exception makes it return null.
 */
package com.zalrelin.core.net;

import android.content.Context;

import org.obvabex.common.utils.AdvertisingIdClientHelper;

/**
 * 网络请求参数的字段名
 * 
 */
public class NetParams {

    public static final String IV = "";

    /**
     * KEY, IV, VC, ENCRYT, TYPE and PUB_VC are the six envelope fields written by
     * FantasyRequestBody.
     */
    public static final String KEY = "key";

    public static final String PUB_VC = "";

    public static final String VC = "";

    public static final String TYPE = "type";

    public static final String ENCRYT = "encryptBody";

    public static final String G_ID = "";

    public static final String MCC_CODE = "";

    public static final String PACKAGE_NAME = "package_name";

    public static final String INSTALL_TIME = "install_time";

    /**
     * Despite its name, PreActivateRequestBody stores Build.VERSION.RELEASE under this field.
     */
    public static final String OS_VERSION = "android_name";

    public static final String CHANNEL_ID = "channel_id";

    public static final String SDK_LEVEL = "sdk_level";

    public static final String MANUFACTURER = "manufacturer";

    public static final String PLATFORM = "platform";

    public static final String LANGUAGE = "language";

    public static final String COUNTRY_CODE = "country_code";

    public static final String IS_UPGRADE = "is_upgrade";

    /**
     * Used twice: as the root object read by PreActivateResponseParser and as the array of items
     * written by ReportRequestBody.
     */
    public static final String RESULTS = "results";

    public static final String GROUP = "group";

    public static final String CONTENTS = "contents";

    public static final String FAKE_IP = "fake_ip";

    public static final String SELECTED_COUNTRY = "selected_country";

    // client_id
    public static final String CLIENT_ID = "client_id";
    public static final String ANDROID_ID = "android_id";

    public static final String ITEMS = "items";

    public static final String PRODUCT_ID = "product_id";

    public static String getAdvertisingID(Context context) {
        try {
            AdvertisingIdClientHelper instance = new AdvertisingIdClientHelper(context);
            instance.connect();
            // The value is read from a static field rather than from the instance, so it is
            // whatever that field holds after connect returns.
            return AdvertisingIdClientHelper.advertisingId;
        } catch (Exception e) {
            return null;
        }
    }
}
