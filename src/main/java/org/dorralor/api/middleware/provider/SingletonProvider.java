/*
 * Builds one instance per provider lazily, using double-checked locking on a volatile field. get()
 * delegates to getInstance(), which calls the subclass's create() only while no instance is
 * stored.
 */
package org.dorralor.api.middleware.provider;

public abstract class SingletonProvider<T> implements Provider<T> {

    public final Class<T> type;
    public volatile T instance;

    public SingletonProvider(Class<T> type) {
        this.type = type;
    }

    @Override
    public T get() {
        return getInstance();
    }
    
    public abstract T create();

    public final T getInstance() {
        T result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                if (result == null) {
                    // A null from create() is stored as null, so the next call runs create()
                    // again; the assert only fires when assertions are enabled.
                    result = create();
                    instance = result;
                    assert instance != null : String.format("create() of %s returned null", toString());
                }
            }
        }

        return result;
    }

    public Class<T> getType() {
        return type;
    }

    public final void setInstance(T instance) {
        this.instance = instance;
    }
}
