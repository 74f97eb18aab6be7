/*
 * Stores SDK configuration objects keyed by their config class and reads them back with a fallback
 * default. Its backing registry freezes each key separately, so an option can still be added after
 * other options have been looked up, or after a lookup of that same still-unregistered option.
 */
package org.dorralor.internal.middleware;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.dorralor.api.middleware.BootOptionsRegistry;
import org.dorralor.api.middleware.ISdkConfig;
import org.dorralor.api.middleware.provider.Provider;

public class BootOptionsRegistryImpl implements BootOptionsRegistry {

    public final ConsistentRegistry registry = new SingleThreadConsistentRegistryImpl();

    @Override
    public <T extends ISdkConfig> void add(Class<T> option, T config) {
        registry.add(option, config);
    }

    @Override
    public <T extends ISdkConfig> void addProvider(Class<T> option, Provider<? extends T> provider) {
        registry.addProvider(option, provider);
    }

    @Nullable
    @Override
    public <T extends ISdkConfig> T getOption(Class<T> option) {
        // Passes null as the default, so a missing option or a provider yielding null comes back
        // as null here.
        return getOption(option, null);
    }

    @NonNull
    @Override
    public <T extends ISdkConfig> T getOption(Class<T> option, T def) {
        Provider<T> provider = registry.getProviderOrNull(option);
        if (provider == null) {
            return def;
        }

        T t = provider.get();
        if (t == null) {
            return def;
        }
        return t;
    }

}
