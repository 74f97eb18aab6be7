/*
 * Abstract SDK config whose getType reports AlexConfig; subclasses name the AlexConfigBuilder
 * subclass to use.
 */
package org.dorralor.config;

import org.zenlatec.analytics.AlexConfigBuilder;
import org.dorralor.api.middleware.ISdkConfig;

public abstract class AlexConfig implements ISdkConfig<AlexConfig> {

    @Override
    public Class<AlexConfig> getType() {
        return AlexConfig.class;
    }

    public abstract Class<? extends AlexConfigBuilder> getBuilderClass();
}
