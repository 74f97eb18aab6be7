/*
 * Maps each class key to one provider and allows registration only until the first lookup. Any
 * lookup, even of a key never registered, freezes the whole registry. Both add paths reject a key
 * already present, and both lookups flip the shared state before reading the map.
 */
package org.dorralor.internal.middleware;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.dorralor.api.middleware.provider.FixedInstanceProvider;
import org.dorralor.api.middleware.provider.Provider;

/**
 * 首次查询之后不再允许注册
 */
public class ConsistentRegistryImpl implements ConsistentRegistry {
    public enum State {
        INIT, STARTED,
    }

    /**
     * Load factor 0.5 lets the table grow once it is more than half full, rather than at the
     * default three quarters.
     */
    public final Map<Class<?>, Provider> providers = new HashMap<>(16, 0.5f);
    public AtomicReference<State> state = new AtomicReference<>(State.INIT);

    private void ensureMutable() {
        if (state.get() != State.INIT) {
            throw new IllegalStateException("Cannot add provide to service registry as it is no longer mutable");
        }
    }

    private void markStarted() {
        // compareAndSet makes only the first lookup change the state; later calls find STARTED and
        // leave it as it is.
        state.compareAndSet(State.INIT, State.STARTED);
    }

    @Override
    public <T> void add(Class<T> service, T object) {
        // The freeze check runs before the duplicate check, so repeating a key after the first
        // lookup raises IllegalStateException rather than UnsupportedOperationException.
        ensureMutable();
        Provider provider = providers.get(service);
        if (provider != null) {
            throw new UnsupportedOperationException(String.format(
                    "Service '%s' has been register by '%s'.", service, provider));
        }
        providers.put(service, new FixedInstanceProvider<>(service, object));
    }

    @Override
    public <T> void addProvider(Class<T> service, Provider<? extends T> provider) {
        ensureMutable();
        Provider p = providers.get(service);
        if (p != null) {
            throw new UnsupportedOperationException(String.format("Object '%s' has been register by '%s'.", service, p));
        }
        providers.put(service, provider);
    }

    @Override
    public <T> T getOrNull(Class<T> service) {
        markStarted();
        Provider<T> provider = providers.get(service);
        if (provider == null) {
            return null;
        }
        return provider.get();
    }

    @Nullable
    @Override
    public <T> Provider<T> getProviderOrNull(Class<T> service) {
        markStarted();
        return providers.get(service);
    }
}
