/*
 * Builds a fallback object for a service class that has no registration.
 */
package org.dorralor.internal.middleware.service;

public interface StubServiceFactory {
    <T> T createStubService(Class<T> clazz);
}
