/*
 * Resolves services by class: a registered provider's result is returned, while an unregistered
 * class gets a stub from the stub factory. The backing registry freezes on its first lookup, so
 * all services must be added before the first getService call.
 */
package org.dorralor.internal.middleware;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import org.dorralor.api.middleware.ServiceRegistry;
import org.dorralor.api.middleware.provider.Provider;
import org.dorralor.internal.middleware.service.StubServiceFactory;
import org.dorralor.internal.middleware.service.StubServiceFactoryImpl;

@AnyThread
public class ServiceRegistryImpl implements ServiceRegistry {
    public final StubServiceFactory stubFactory = new StubServiceFactoryImpl();
    public final ConsistentRegistry registry = new ConsistentRegistryImpl();

    @Override
    public <T> void add(Class<T> service, T object) {
        registry.add(service, object);
    }

    @Override
    public <T> void addProvider(Class<T> service, Provider<? extends T> provider) {
        registry.addProvider(service, provider);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> service) {
        Provider<T> provider = registry.getProviderOrNull(service);
        if (provider == null) {
            // Nothing caches the stub, so each call for an unregistered service builds a new one;
            // classes without a stub raise UnknownServiceException from the factory.
            return stubFactory.createStubService(service);
        }
        T t = provider.get();
        if (t == null) {
            throw new NullPointerException(String.format("provider '%s' for service '%s' return null.",
                    provider.getClass().getName(), service.getName()));
        }
        return t;
    }
}
