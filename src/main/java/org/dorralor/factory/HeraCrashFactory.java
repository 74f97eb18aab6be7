/*
 * Builds HeraCrashSdk by passing both the bridge and its options to a CrashSdkInstaller from the
 * crash library, so the installer itself serves as the HeraCrashSdk instance. No service is
 * registered, and the flag is 5 for every function type.
 */
package org.dorralor.factory;

import hera.sdk.CrashSdkInstaller;

import org.dorralor.api.HeraCrashSdk;
import org.dorralor.api.middleware.ISdkBridge;
import org.dorralor.api.middleware.ISdkFactory;
import org.dorralor.api.middleware.SdkFunctionType;
import org.dorralor.api.middleware.ServiceRegistry;
import org.dorralor.api.middleware.provider.Provider;

public class HeraCrashFactory implements ISdkFactory<HeraCrashSdk> {
    @Override
    public Class<HeraCrashSdk> getType() {
        return HeraCrashSdk.class;
    }

    @Override
    public HeraCrashSdk create(ISdkBridge sdkBridge) {
        // The options are fetched when create runs, not when the SDK is initialised later.
        return new CrashSdkInstaller(sdkBridge, sdkBridge.getOptions());
    }

    @Override
    public int getProcessFlag(SdkFunctionType type) {
        return 5;
    }

    @Override
    public void registerService(ServiceRegistry serviceRegistry,
                                Provider<HeraCrashSdk> provider) {

    }
}
