package org.dorralor.api.middleware;

import org.dorralor.internal.middleware.SdkBridgeImpl;

/**
 * Holds the one bridge of this process.
 */
public class XalSdk {

    public static final ISdkBridge bridge = new SdkBridgeImpl();

    public static ISdkBridge getBridge() {
        return bridge;
    }
}
