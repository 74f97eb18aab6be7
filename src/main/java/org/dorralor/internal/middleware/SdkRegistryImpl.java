/*
 * Registers SDK objects by class and hands them back. findSdk returns null for an unknown class,
 * and getSdk throws UnknownServiceException instead. Because the backing registry freezes on its
 * first lookup, every SDK must be added before any findSdk or getSdk call.
 */
package org.dorralor.internal.middleware;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.dorralor.api.middleware.SdkRegistry;
import org.dorralor.api.middleware.provider.Provider;
import org.dorralor.api.middleware.service.UnknownServiceException;

public class SdkRegistryImpl implements SdkRegistry {
    public final ConsistentRegistry registry = new ConsistentRegistryImpl();

    @Override
    public <T> void add(Class<T> sdk, T object) {
        registry.add(sdk, object);
    }

    @Override
    public <T> void addProvider(Class<T> sdk, Provider<? extends T> provider) {
        registry.addProvider(sdk, provider);
    }

    @Nullable
    @Override
    public <T> T findSdk(Class<T> sdk) {
        Provider<T> provider = registry.getProviderOrNull(sdk);
        if (provider == null) {
            return null;
        }
        T t = provider.get();
        // A registered provider that yields null is treated as a broken registration, not as
        // absence, so getSdk never receives null from this path.
        if (t == null) {
            throw new NullPointerException(String.format("provider '%s' for service '%s' return null.",
                    provider.getClass().getName(), sdk.getName()));
        }
        return t;
    }

    @NonNull
    @Override
    public <T> T getSdk(Class<T> sdk) {
        T t = findSdk(sdk);
        if (t == null) {
            throw new UnknownServiceException(sdk, String.format("%s 未找到，请检查对于的SDK是否已经接入", sdk.getName()));
        }
        return t;
    }
}
