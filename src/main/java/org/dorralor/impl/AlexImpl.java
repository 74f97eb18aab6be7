/*
 * Implements IAlex by starting the Alex library with the host application when init is called,
 * reading AlexConfig from the bridge options at that point.
 */
package org.dorralor.impl;

import org.zenlatec.analytics.Alex;
import org.dorralor.api.IAlex;
import org.dorralor.api.middleware.ISdkBridge;
import org.dorralor.config.AlexConfig;

public class AlexImpl implements IAlex {

    public ISdkBridge bridge;

    public AlexImpl(ISdkBridge sdkBridge) {
        this.bridge = sdkBridge;
    }

    @Override
    public void init() {
        AlexConfig config = bridge.getOptions().getOption(AlexConfig.class);
        Class clazz = config.getBuilderClass();
        // With no builder class configured, the one-argument Alex.init is used; otherwise the
        // class is passed along as well.
        if (clazz == null) {
            Alex.init(bridge.getAppInfo().getApplication());
        } else {
            Alex.init(bridge.getAppInfo().getApplication(), clazz);
        }
    }

}
