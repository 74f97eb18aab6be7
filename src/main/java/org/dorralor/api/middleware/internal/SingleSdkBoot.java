/*
 * Wraps one SDK factory so that its product is built lazily and shared. The constructor fetches
 * the bridge from XalSdk once and builds a singleton provider whose create() calls the factory
 * with that bridge. It then adds the provider to the bridge's SDK registry under the factory's
 * type. get() triggers creation on first use, and registerService() hands the same provider to the
 * factory together with the bridge's services.
 */
package org.dorralor.api.middleware.internal;

import org.dorralor.api.middleware.ISdkBridge;
import org.dorralor.api.middleware.ISdkFactory;
import org.dorralor.api.middleware.XalSdk;
import org.dorralor.api.middleware.provider.Provider;
import org.dorralor.api.middleware.provider.SingletonProvider;

public class SingleSdkBoot<T> {

    public static <F> SingleSdkBoot<F> wrapFactory(ISdkFactory<F> factory) {
        return new SingleSdkBoot<>(factory);
    }

    public final ISdkFactory<T> factory;
    public final Provider<T> provider;

    public SingleSdkBoot(final ISdkFactory<T> factory) {
        this.factory = factory;
        final ISdkBridge bridge = XalSdk.getBridge();
        provider = new SingletonProvider<T>(factory.getType()) {
            @Override
            public T create() {
                return factory.create(bridge);
            }
        };

        bridge.getSdks().addProvider(factory.getType(), provider);
    }

    public T get() {
        return provider.get();
    }

    public ISdkFactory<T> getFactory() {
        return factory;
    }

    public void registerService() {
        ISdkBridge bridge = XalSdk.getBridge();
        factory.registerService(bridge.getServices(), provider);
    }
}
