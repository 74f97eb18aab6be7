package org.dorralor.factory;

import org.dorralor.api.ITeltabexRegister;
import org.dorralor.api.middleware.ISdkBridge;
import org.dorralor.api.middleware.ISdkFactory;
import org.dorralor.api.middleware.SdkFunctionType;
import org.dorralor.api.middleware.ServiceRegistry;
import org.dorralor.api.middleware.provider.Provider;
import org.dorralor.impl.TeltabexRegisterImpl;

/**
 * Factory for ITeltabexRegister; create only wraps the bridge, and configuration is read later when
 * init runs. It registers no service.
 */
public class TeltabexRegisterFactory implements ISdkFactory<ITeltabexRegister> {
    @Override
    public Class<ITeltabexRegister> getType() {
        return ITeltabexRegister.class;
    }

    @Override
    public ITeltabexRegister create(ISdkBridge sdkBridge) {
        return new TeltabexRegisterImpl(sdkBridge);
    }

    @Override
    public int getProcessFlag(SdkFunctionType type) {
        // Returns 5 for every function type; the argument is ignored.
        return 5;
    }

    @Override
    public void registerService(ServiceRegistry serviceRegistry,
                                Provider<ITeltabexRegister> provider) {

    }
}
