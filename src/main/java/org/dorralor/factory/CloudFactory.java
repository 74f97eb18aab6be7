/*
 * Builds ICloud instances as a CloudImpl around the bridge, and also publishes a CloudService
 * provider to the middleware registry. That provider does not depend on the ICloud instance. Each
 * CloudServiceImpl it returns reads through the shared CloudBridge.INSTANCE.
 */
package org.dorralor.factory;

import org.dorralor.api.ICloud;
import org.dorralor.api.middleware.ISdkBridge;
import org.dorralor.api.middleware.ISdkFactory;
import org.dorralor.api.middleware.SdkFunctionType;
import org.dorralor.api.middleware.ServiceRegistry;
import org.dorralor.api.middleware.provider.Provider;
import org.dorralor.api.middleware.service.CloudService;
import org.dorralor.impl.CloudImpl;
import org.dorralor.impl.CloudServiceImpl;

public class CloudFactory implements ISdkFactory<ICloud> {
    @Override
    public Class<ICloud> getType() {
        return ICloud.class;
    }

    @Override
    public ICloud create(ISdkBridge sdkBridge) {
        return new CloudImpl(sdkBridge);
    }

    @Override
    public int getProcessFlag(SdkFunctionType type) {
        return 5;
    }

    @Override
    public void registerService(ServiceRegistry serviceRegistry,
                                Provider<ICloud> provider) {
        serviceRegistry.addProvider(CloudService.class, new Provider<CloudService>() {
            @Override
            public CloudService get() {
                // A fresh instance is made on every get call, which is harmless because all state
                // lives in CloudBridge.INSTANCE.
                return new CloudServiceImpl();
            }
        });
    }
}
