package com.peltevio.sdk.push;

import com.peltevio.sdk.push.utils.Singleton;
import com.sylatec.library.util.Configurations;

/**
 * Push server settings: the host comes from Configurations (PUSH_URL), the bind retry interval is in hours.
 */
public class PushSdkProp {

    public static final int DEFAULT_BIND_INTERVAL_HOURS = 24;

    public static final Singleton<PushSdkProp> INSTANCE = new Singleton<PushSdkProp>() {
        @Override
        public PushSdkProp create() {
            return new PushSdkProp();
        }
    };

    public static PushSdkProp getInstance() {
        return INSTANCE.get();
    }

    /**
     * Always ends with "/", since request paths are appended to it.
     */
    public String getPushServerHost() {
        String host = Configurations.get(Configurations.PUSH_URL);
        return host.endsWith("/") ? host : host + "/";
    }

    public int getBindInterval() {
        return DEFAULT_BIND_INTERVAL_HOURS;
    }
}
