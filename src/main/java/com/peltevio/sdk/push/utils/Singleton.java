package com.peltevio.sdk.push.utils;

/**
 * Lazily creates one instance on the first get().
 */
public abstract class Singleton<T> {
    private T mInstance;

    public abstract T create();

    public final synchronized T get() {
        if (mInstance == null) {
            mInstance = create();
        }
        return mInstance;
    }
}
