/*
 * Marker subtype of Provider that declares no methods of its own.
 */
package org.dorralor.internal.middleware.service;

import org.dorralor.api.middleware.provider.Provider;

public interface StubServiceProvider<T> extends Provider<T> {
}
