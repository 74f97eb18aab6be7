package org.dorralor.api.middleware;

import org.dorralor.api.middleware.provider.Provider;

/**
 * Sub-SDK facades keyed by their interface.
 */
public interface SdkRegistry {

    <T> void add(Class<T> sdk, T object);

    <T> void addProvider(Class<T> sdk, Provider<? extends T> provider);

    <T> T findSdk(Class<T> sdk);

    <T> T getSdk(Class<T> sdk);
}
