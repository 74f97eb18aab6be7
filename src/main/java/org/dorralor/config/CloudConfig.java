/*
 * Adds ISdkConfig to AbstractCloudConfig and reports CloudConfig.class as its type.
 */
package org.dorralor.config;

import org.dorravio.library.AbstractCloudConfig;
import org.dorralor.api.middleware.ISdkConfig;

/**
 * 云控配置, 继承自{@link AbstractCloudConfig}.
 */
public class CloudConfig extends AbstractCloudConfig implements ISdkConfig{

    @Override
    public Class getType() {
        return CloudConfig.class;
    }
}
