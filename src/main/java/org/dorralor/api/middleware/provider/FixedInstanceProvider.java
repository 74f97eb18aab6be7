/*
 * Provider preset with a fixed instance, so get() returns it; create() throws if ever reached, as
 * when the preset instance is null.
 */
package org.dorralor.api.middleware.provider;

public class FixedInstanceProvider<T> extends SingletonProvider<T> {
    public FixedInstanceProvider(Class<T> type, T instance) {
        super(type);
        setInstance(instance);
    }

    @Override
    public T create() {
        throw new UnsupportedOperationException();
    }
}
