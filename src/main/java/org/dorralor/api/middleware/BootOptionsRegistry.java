package org.dorralor.api.middleware;

import org.dorralor.api.middleware.provider.Provider;

/**
 * SDK options keyed by their class.
 */
public interface BootOptionsRegistry {

    <T extends ISdkConfig> void add(Class<T> option, T config);

    <T extends ISdkConfig> void addProvider(Class<T> option, Provider<? extends T> provider);

    <T extends ISdkConfig> T getOption(Class<T> option);

    <T extends ISdkConfig> T getOption(Class<T> option, T def);
}
