/*
 * Keeps, in the process hosting the core service, a list of ServiceSupplier objects and a cache of
 * the binders they returned, keyed by service name. CoreService is a lazily created singleton
 * stub; it answers getBinder through fetchBinder and removeService through remove, so remote
 * callers share the same cache. Once a binder is cached for a name, suppliers are not asked for it
 * again until remove clears it.
 */
package org.bridevo.coreservice;

import android.content.Context;
import android.os.IBinder;

import androidx.collection.ArrayMap;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered suppliers of named services in the process hosting the core service, and the
 * ICoreService that hands their binders to other processes.
 */
public final class ServiceRegistry2 {
    public static final CopyOnWriteArrayList<CoreServiceManager.ServiceSupplier> suppliers = new CopyOnWriteArrayList<>();
    public static final ArrayMap<String, IBinder> binders = new ArrayMap<>(4);
    public static CoreService coreService = null;

    public static void register(CoreServiceManager.ServiceSupplier s) {
        // addIfAbsent keeps a supplier from being listed twice, so it is asked at most once per
        // lookup.
        suppliers.addIfAbsent(s);
    }

    /**
     * First non-null binder from the suppliers, in registration order; kept until removed.
     */
    public static IBinder fetchBinder(Context context, String serviceName) {
        synchronized (binders) {
            IBinder binder = binders.get(serviceName);
            if (binder != null) {
                return binder;
            }
        }
        // Suppliers run outside the binders lock, so concurrent misses on one name can each ask
        // the suppliers, and the last put is what stays cached.
        for (CoreServiceManager.ServiceSupplier s : suppliers) {
            IBinder binder = s.get(context, serviceName);
            if (binder != null) {
                synchronized (binders) {
                    binders.put(serviceName, binder);
                }
                return binder;
            }
        }
        // A null result is not cached, so the next lookup asks every supplier again.
        return null;
    }

    public static void remove(String serviceName) {
        synchronized (binders) {
            binders.remove(serviceName);
        }
    }

    public static synchronized CoreService getCoreService(Context context) {
        if (coreService == null) {
            // The application context is kept when there is one; the given context is used only
            // when getApplicationContext returns null.
            coreService = new CoreService(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return coreService;
    }

    public static final class CoreService extends ICoreService.Stub {
        public final Context context;

        public CoreService(Context context) {
            this.context = context;
        }

        @Override
        public IBinder getBinder(String serviceName) {
            return fetchBinder(context, serviceName);
        }

        @Override
        public void removeService(String serviceName) {
            remove(serviceName);
        }
    }
}
