/*
 * Lets the SDK middleware build IAlex instances. getType names the interface, and create wraps the
 * bridge in an AlexImpl, which reads its configuration later, when init runs. registerService adds
 * nothing to the registry.
 */
package org.dorralor.factory;

import org.dorralor.api.IAlex;
import org.dorralor.api.middleware.ISdkBridge;
import org.dorralor.api.middleware.ISdkFactory;
import org.dorralor.api.middleware.SdkFunctionType;
import org.dorralor.api.middleware.ServiceRegistry;
import org.dorralor.api.middleware.provider.Provider;
import org.dorralor.impl.AlexImpl;

public class AlexFactory implements ISdkFactory<IAlex> {
    @Override
    public Class<IAlex> getType() {
        return IAlex.class;
    }

    @Override
    public IAlex create(ISdkBridge sdkBridge) {
        return new AlexImpl(sdkBridge);
    }

    @Override
    public int getProcessFlag(SdkFunctionType type) {
        // The same flag, 5, is returned for every function type, since the argument is ignored.
        return 5;
    }

    @Override
    public void registerService(ServiceRegistry serviceRegistry,
                                Provider<IAlex> provider) {

    }

}
