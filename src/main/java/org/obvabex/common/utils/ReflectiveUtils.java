package org.obvabex.common.utils;

import android.os.Looper;

import androidx.annotation.AnyThread;
import androidx.annotation.UiThread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registry of classes looked up by name. Classes may be memorized only until the first query;
 * after that, lookups read the map without locking.
 */
public class ReflectiveUtils {

    /**
     * Plain HashMap. It is written only on the UI thread and only while mutable is true, then
     * read-only once findClass has run.
     */
    public static final Map<String, Class<?>> memorizedClasses = new HashMap<>(40);

    /**
     * Concurrent because findClass may run on any thread and may add entries at any time.
     */
    public static final Map<String, Class<?>> loadedClasses = new ConcurrentHashMap<>(15);

    /**
     * Flips to false once, on the first findClass, and never returns to true.
     */
    public static final AtomicBoolean mutable = new AtomicBoolean(true);

    @UiThread
    public static void memorize(final Class<?> clazz) {
        memorize(clazz.getSimpleName(), clazz);
    }

    @UiThread
    public static void memorize(final String name, final Class<?> clazz) {
        // The UI-thread check makes all writes to the plain HashMap come from a single thread.
        checkUiThread();

        // Throws if any query has already happened, because readers on other threads would then
        // see the HashMap change unsynchronized.
        synchronized (memorizedClasses) {
            checkMutable();

            memorizedClasses.put(name, clazz);
        }
    }

    public static void checkMutable() {
        if (!mutable.get()) {
            throw new IllegalStateException(
                    "ReflectiveUtils cannot memorize anything after any query occurs");
        }
    }

    public static void checkUiThread() {
        // myLooper() is null on threads without a looper, and equals then returns false, so those
        // threads also throw.
        if (!Looper.getMainLooper().equals(Looper.myLooper())) {
            throw new IllegalStateException("This method must be called from the UI thread.");
        }
    }

    public static void noLongerMutable() {
        mutable.compareAndSet(true, false);
    }

    /**
     * try to retrieve a class reference in following order:
     * <ol>
     * <li>memorized classes which you've previously explicitly memorized</li>
     * <li>loaded classes which have loaded once before</li>
     * <li>attempting to load the class with class loader</li>
     * </ol>
     *
     * @param name name in the above list
     * @return class pointed by the name
     * @throws ClassNotFoundException if the class cannot be loaded
     */
    @AnyThread
    public static Class<?> findClass(final String name) throws ClassNotFoundException {
        // Freezes the memorized map before reading it, so any later memorize call fails instead of
        // racing this read.
        synchronized (memorizedClasses) {
            noLongerMutable();
        }

        Class<?> clazz = null;

        // 1. Check memorized
        if ((clazz = memorizedClasses.get(name)) != null) {
            return clazz;
        }

        // 2. Check loaded
        if ((clazz = loadedClasses.get(name)) != null) {
            return clazz;
        }

        // 3. Attempt to load
        clazz = Class.forName(name);

        // Two threads may both load the same name; both get the same class, so the second put only
        // overwrites it.
        loadedClasses.put(name, clazz);

        return clazz;
    }
}
