package org.dorralor.api.middleware;

import org.dorralor.api.middleware.provider.Provider;

/**
 * Creates one sub-SDK facade for the bridge and may publish services backed by it.
 */
public interface ISdkFactory<T> {

    Class<T> getType();

    T create(ISdkBridge sdkBridge);

    int getProcessFlag(SdkFunctionType type);

    void registerService(ServiceRegistry serviceRegistry, Provider<T> provider);
}
