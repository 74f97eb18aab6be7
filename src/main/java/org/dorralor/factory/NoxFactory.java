/*
 * Builds INox without keeping the bridge, unlike the factories that wrap it. create resolves
 * NoxInitConfig from the bridge options and passes only that config to NoxImpl. It registers no
 * service and returns flag 5 for every function type.
 */
package org.dorralor.factory;

import nox.impl.NoxImpl;

import org.dorralor.api.INox;
import org.dorralor.api.middleware.ISdkBridge;
import org.dorralor.api.middleware.ISdkFactory;
import org.dorralor.api.middleware.SdkFunctionType;
import org.dorralor.api.middleware.ServiceRegistry;
import org.dorralor.api.middleware.provider.Provider;
import org.dorralor.config.NoxInitConfig;

public class NoxFactory implements ISdkFactory<INox> {
    @Override
    public Class<INox> getType() {
        return INox.class;
    }

    @Override
    public INox create(ISdkBridge sdkBridge) {
        NoxInitConfig config = sdkBridge.getOptions().getOption(NoxInitConfig.class);
        return new NoxImpl(config);
    }

    @Override
    public int getProcessFlag(SdkFunctionType type) {
        return 5;
    }

    @Override
    public void registerService(ServiceRegistry serviceRegistry,
                                Provider<INox> provider) {

    }
}
