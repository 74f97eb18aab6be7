/*
 * Shared constants: request paths, response field names, a header name and preference keys. It
 * also holds the broadcast action PushBindManager registers for and a helper that reads the app id
 * as an int.
 */
package com.peltevio.sdk.push;

import android.text.TextUtils;

public class PushConstants {

    public static final String HEADER_VERSION = "X-version";

    public static final int ACCOUNT_DATA = 2;

    public static final int MESSAGE_DATA = 1;

    public static final int SDK_VERSION = 228;

    /**
     * Not final and not initialised, so it reads 0 until something assigns it.
     */
    public static int PUSH_MSG_DEL_DAYS_BEFARE;

    public static class PushSystem {

        public static final String QUERYMSG_URL = "broadcast/receive";

        public static final String BINDCONN_URL = "broadcast/binddevice";

        public static final String UNBINDCONN_URL = "broadcast/unbinddevice";

        public final static String PLATFORM_ANDROID = "android";

        public static final String RESPONSE_LOGID = "logid";

        public static final String RESPONSE_DESP = "error_msg";

        public static final String RESPOSNE_ERRORNO = "error_code";

        /**
         * 获取appid，无效时返回0
         */
        public static int getAppId() {
            // getConfig never returns null; it falls back to sEmptyConfig, whose app id is 0.
            IConfiguration pushConfiguration = PushSdk.getConfig();
            String appId = pushConfiguration.getAppId();
            // A null or empty id becomes 0. A non-numeric one such as abc fails to parse and also
            // yields 0, while 1234 gives 1234.
            if (TextUtils.isEmpty(appId)) {
                appId = "0";
            }
            int appidInt = 0;
            try {
                appidInt = Integer.parseInt(appId);
            } catch (Exception e) {
            }
            return appidInt;
        }

        /**
         * 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
         */
        public static final long MAX_MSG_SYNC_INTERVAL = 30 * 60 * 1000;//min*60*1000
        public static final String KEY_PUSH_LAST_SYNC_TIME = "push_last_sync_time";
        public static final String KEY_PUSH_SERVER_TIME = "push_server_time";

        public static final String SP_FCM = "fcm";
    }


    /**
     * PushBindManager.init registers for this alongside screen-on, but its receiver acts only on
     * screen-on.
     */
    public static final String ACTION_ON_RECEIVED_PUSHMESSAGE = "com.peltevio.push.onreceivemsg";

    public static final String MESSAGEPROIVDER_AUTH = ".push.db";

    public static final String KEY_SESSION = "status_key_session";

    public static final String KEY_CLIENT_ID = "client_id";

    public static final String KEY_CONNECTION = "status_key_conn";

    public static final String KEY_USEOBSOLETE_COOKIE = "status_key_use_obsolete_cookie";

    public static final String KEY_SP = "status_key_sp";
}
