/*
 * Makes TeltabexActivateConfigBuilder usable as an SDK config by adding getType, which reports
 * RegisterInitConfig.class.
 */
package org.dorralor.config;

import org.teltabex.xrg.TeltabexActivateConfigBuilder;
import org.dorralor.api.middleware.ISdkConfig;

public class RegisterInitConfig extends TeltabexActivateConfigBuilder implements
        ISdkConfig<RegisterInitConfig> {
    @Override
    public Class<RegisterInitConfig> getType() {
        return RegisterInitConfig.class;
    }
}
