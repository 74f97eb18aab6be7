package org.dorralor.api.middleware;

import org.dorralor.api.middleware.provider.Provider;

/**
 * Cross-SDK services keyed by their interface.
 */
public interface ServiceRegistry {

    <T> void add(Class<T> service, T object);

    <T> void addProvider(Class<T> service, Provider<? extends T> provider);

    <T> T getService(Class<T> service);
}
