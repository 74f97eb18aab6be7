/*
 * Implements ICloud by forwarding initialisation to CloudBridge.INSTANCE. The no-argument init
 * pulls CloudConfig from the bridge options and delegates to the overload that accepts any
 * AbstractCloudConfig.
 */
package org.dorralor.impl;

import android.os.SystemClock;

import org.dorravio.library.AbstractCloudConfig;
import org.dorravio.library.core.CloudBridge;
import org.dorralor.api.ICloud;
import org.dorralor.api.middleware.ISdkBridge;
import org.dorralor.config.CloudConfig;

public class CloudImpl implements ICloud {
    public ISdkBridge bridge;

    public CloudImpl(ISdkBridge sdkBridge) {
        this.bridge = sdkBridge;
    }

    @Override
    public void init() {
        CloudConfig config = (CloudConfig) bridge.getOptions().getOption(CloudConfig.class);
        init(config);
    }

    @Override
    public void init(AbstractCloudConfig config) {
        SystemClock.elapsedRealtime();
        // Callers can also pass their own config here directly, bypassing the bridge options.
        CloudBridge.INSTANCE.init(config);
    }
}
