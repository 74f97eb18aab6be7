package org.bridevo.coreservice;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

/**
 * Proxy manager class for service invoke.
 *
 */
public class CoreServiceManager {
    /**
     * Lookup used in the local process instead of going through the provider.
     */
    @SuppressWarnings("WeakerAccess")
    public interface ServiceSupplier {
        IBinder get(Context context, String serviceName);
    }

    @SuppressWarnings("WeakerAccess")
    public  interface BinderInterfaceSupplier {
        <TS extends IInterface> TS asInterface(IBinder binder);
    }

    /**
     * Cached remote service; boundService is the fallback obtained through bindService. Both are
     * guarded by lock.
     */
    public static ICoreService currentService;
    public static ICoreService boundService;

    public static final ArrayMap<String,IBinder> binderCache = new ArrayMap<>(4);
    public static volatile boolean sIsLocalProcess = false;

    public static Object lock = new Object();
    public static boolean bindInProgress = false;

    public static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            synchronized (lock){
                // Marks a connection as live so resolveService does not bind again; cleared only
                // on disconnect or a failed bind.
                bindInProgress = true;
            }

            if (iBinder != null){
                ICoreService cs = ICoreService.Stub.asInterface(iBinder);
                synchronized (lock){
                    boundService = cs;
                }
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            synchronized (lock){
                boundService = null;
                bindInProgress = false;
            }
        }
    };
    /**
     * When the core service dies, every cached binder came from it, so the whole cache is dropped.
     */
    public static IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public final void binderDied() {
            synchronized (lock){
                currentService = null;
                binderCache.clear();
            }
        }
    };

    /**
     * Drops only one cached binder when that service's process dies.
     */
    public static final class ServiceDeathRecipient implements IBinder.DeathRecipient {
        public String serviceName = null;

        public ServiceDeathRecipient(String serviceName){
            this.serviceName = serviceName;
        }
        @Override
        public final void binderDied() {
            synchronized (lock){
                binderCache.remove(serviceName);
            }
        }
    }

    public static void registerServiceSupplier(@NonNull ServiceSupplier s) {
        ServiceRegistry2.register(s);
    }

    public static void init(Application application) {
        resolveService(application);
    }

    //delete service from serviceprovider
    public static boolean removeService(ICoreService cs, String serviceName){
        // Empty name or no service means nothing was removed; callers treat false as "don't
        // retry".
        if (TextUtils.isEmpty(serviceName)){
            return false;
        }
        if (cs == null){
            return false;
        }
        try {
            cs.removeService(serviceName);
            synchronized (lock){
                binderCache.remove(serviceName);
            }
        }
        catch (Exception e){
            return false;
        }
        return true;
    }

    //fetch binder
    public static IBinder fetchBinder(Context context, String serviceName){
        IBinder binder = null;

        synchronized (lock){
            binder = binderCache.get(serviceName);
        }
        // A cached binder is reused only while its process is alive; otherwise it is looked up
        // again.
        if (binder != null && binder.isBinderAlive()){
            return binder;
        }

        if (sIsLocalProcess){
            // Local lookups are cached even when null, so a null entry is retried on the next call
            // since it fails the alive check.
            binder = ServiceRegistry2.fetchBinder(context, serviceName);
            synchronized (lock){
                binderCache.put(serviceName, binder);
            }
            return binder;
        }

        ICoreService cs = resolveService(context);
        if (cs == null){
            return null;
        }

        try {
            binder = cs.getBinder(serviceName);
            //if binder == null, remove the service and retry
            if (binder == null && removeService(cs, serviceName)){
                binder = cs.getBinder(serviceName);
            }
            if (binder == null){
                return binder;
            }
            binder.linkToDeath(new ServiceDeathRecipient(serviceName), 0);

            synchronized (lock){
                binderCache.put(serviceName, binder);
            }

        } catch (Exception e) {
        }
        return binder;
    }

    public static <TS extends IInterface> TS getService(Context context,
                                                        String serviceName,
                                                        BinderInterfaceSupplier interfaceSupplier) {
        // Application context keeps the bound connection from holding an Activity.
        if (context.getApplicationContext() != null){
            context = context.getApplicationContext();
        }
        IBinder binder = fetchBinder(context, serviceName);
        // Up to three fetches: retry on null, then once more if the binder no longer answers a
        // ping.
        if (binder == null){
            binder = fetchBinder(context, serviceName);
        }
        if (binder != null && !binder.pingBinder()){
            binder = fetchBinder(context, serviceName);
        }
        return (binder == null) ? null :
                (sIsLocalProcess ?
                        (binder instanceof IInterface ? ((TS)binder) : interfaceSupplier.<TS>asInterface(binder)) :
                        interfaceSupplier.<TS>asInterface(binder));
    }

    @Deprecated
    public static IBinder getService(Context context, String serviceName) {
        IBinder binder = fetchBinder(context, serviceName);
        if (binder == null){
            binder = fetchBinder(context, serviceName);
        }
        if (binder != null && !binder.pingBinder()){
            binder = fetchBinder(context, serviceName);
        }
        return binder;
    }

    /**
     * Order: cached service, then bound service, then a synchronous provider call; bindService is
     * started alongside as a fallback for later calls.
     */
    public static ICoreService resolveService(Context context) {
        ICoreService cs;
        boolean cached;
        synchronized (lock) {
            cs = currentService;
            cached = cs != null;
            if (cs == null) {
                cs = boundService;
                currentService = cs;
            }
        }
        if (cs == null) {
            boolean needBind = false;
            synchronized (lock){
                // Only one caller starts a bind at a time.
                if (!bindInProgress){
                    needBind = true;
                    bindInProgress = true;
                }
            }
            if (needBind){
                try {
                    Intent service = new Intent(context, BinderService.class);
                    if (!context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE)){
                        synchronized (lock){
                            bindInProgress = false;
                        }
                    }
                }
                catch (Exception e){
                    synchronized (lock){
                        bindInProgress = false;
                    }
                }
            }

            IBinder binder = null;
            try
            {
                Uri uri = Uri.parse("content://" + ServiceProvider.getAuthority(context));
                Bundle result;
                result = context.getContentResolver().call(uri,"gs",null,null);
                if (result != null)
                {
                    // Where Bundle cannot carry a binder directly, it arrives wrapped in a
                    // BinderParcel.
                    if(canBundleBinder()){
                        binder = result.getBinder("bd");
                    }
                    else {
                        result.setClassLoader(BinderParcel.class.getClassLoader());
                        BinderParcel binderParcel = result.getParcelable("bd");
                        binder = binderParcel.binder;
                    }
                }
            }
            catch (Exception e)
            {
                binder = null;
            }
            if (binder != null){
                cs = ICoreService.Stub.asInterface(binder);
            }
            synchronized (lock) {
                if (cs == null) {
                    cs = boundService;
                }
                currentService = cs;
            }
        }

        // A service whose binder is already dead fails linkToDeath and is discarded.
        if (cs != null && !cached) {
            try {
                cs.asBinder().linkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                cs = null;
            }
        }
        synchronized (lock) {
            if (cs == null) {
                currentService = null;
            }
            // If the death recipient fired meanwhile, the result is dropped too.
            if (currentService == null) {
                cs = null;
            }
        }
        return cs;
    }

    /* whether can bundle Binder or not */
    public static boolean canBundleBinder()
    {
        // Probes for Bundle.putBinder; a missing method throws and selects the parcel path.
        boolean canBundle = true;
        try
        {
            Bundle bundle = new Bundle();
            bundle.putBinder("", null);
        }
        catch (Throwable e)
        {
            canBundle = false;
        }
        return canBundle;
    }
}
