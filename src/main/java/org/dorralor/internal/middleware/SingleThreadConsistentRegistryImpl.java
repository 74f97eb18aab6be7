/*
 * Keeps one guard per class key holding its provider and whether it is frozen, so each key freezes
 * on its own instead of the whole registry freezing on first lookup. A key freezes only when a
 * lookup finds a registered provider. A lookup of an unknown key leaves behind an empty guard that
 * can still accept a registration.
 */
package org.dorralor.internal.middleware;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import org.dorralor.api.middleware.provider.FixedInstanceProvider;
import org.dorralor.api.middleware.provider.Provider;

/**
 * Tracks the frozen state per key. Lookups and registrations hold the registry's lock, so options
 * may be looked up from any thread.
 */
public class SingleThreadConsistentRegistryImpl implements ConsistentRegistry {
    public static class MutableGuardedProvider {
        @Nullable
        public Provider provider;
        public State state = State.INIT;
    }

    public enum State {
        INIT, STARTED,
    }

    public final Map<Class<?>, MutableGuardedProvider> providers = new HashMap<>(16, 0.5f);

    @Nullable
    private synchronized <T> Provider<T> findProvider(Class<T> service) {
        // A miss inserts an empty INIT guard, so a later registration of this key goes through the
        // else branch of registerProvider and still succeeds.
        MutableGuardedProvider mutable = providers.get(service);
        if (mutable == null) {
            mutable = new MutableGuardedProvider();
            providers.put(service, mutable);
            return null;
        } else {
            // Only a hit freezes the key. For example, lookup A (empty) then add A succeeds, but
            // add A, lookup A, then add A again throws IllegalStateException.
            if (mutable.provider != null) {
                mutable.state = State.STARTED;
            }
            return mutable.provider;
        }
    }

    private synchronized <T> void registerProvider(Class<T> service, Provider<? extends T> provider) {
        MutableGuardedProvider mutable = providers.get(service);
        if (mutable == null) {
            mutable = new MutableGuardedProvider();
            mutable.provider = provider;
            providers.put(service, mutable);
        } else {
            // A STARTED guard always has a provider, so this check must come before the duplicate
            // check to report the freeze rather than the duplicate.
            if (mutable.state != State.INIT) {
                throw new IllegalStateException("Cannot add provide to service registry as it is no longer mutable");
            }
            if (mutable.provider != null) {
                throw new UnsupportedOperationException("Cannot add provide to service registry as it has been registered by " + mutable.provider);
            }
            mutable.provider = provider;
        }
    }

    @Override
    public <T> void add(Class<T> service, T object) {
        registerProvider(service, new FixedInstanceProvider<>(service, object));
    }

    @Override
    public <T> void addProvider(Class<T> service, Provider<? extends T> provider) {
        registerProvider(service, provider);
    }

    @Override
    public <T> T getOrNull(Class<T> service) {
        Provider<T> provider = findProvider(service);
        if (provider == null) {
            return null;
        } else {
            return provider.get();
        }
    }

    @Nullable
    @Override
    public <T> Provider<T> getProviderOrNull(Class<T> service) {
        return findProvider(service);
    }
}
