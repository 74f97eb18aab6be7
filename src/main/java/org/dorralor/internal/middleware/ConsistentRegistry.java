/*
 * Contract shared by both registry implementations: registration keyed by Class is marked for the
 * UI thread, while both lookups are marked callable from any thread.
 */
package org.dorralor.internal.middleware;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import org.dorralor.api.middleware.provider.Provider;

public interface ConsistentRegistry {
    @UiThread
    <T> void add(Class<T> service, T object);

    @UiThread
    <T> void addProvider(Class<T> service, Provider<? extends T> provider);

    @AnyThread
    @Nullable
    <T> T getOrNull(Class<T> service);

    @AnyThread
    @Nullable
    <T> Provider<T> getProviderOrNull(Class<T> service);
}
