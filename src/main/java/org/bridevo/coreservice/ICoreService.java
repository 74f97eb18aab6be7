/*
 * Defines a binder interface with two calls, getBinder and removeService, each taking a service
 * name. Stub is the server side: it dispatches transaction codes to the implementation and writes
 * the reply. Proxy is the client side: it parcels the name, transacts and reads back the result.
 * asInterface picks the local object in the same process and a Proxy otherwise.
 */
package org.bridevo.coreservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The core service as seen from other processes (hand-written AIDL interface): hands out the
 * binders of named services.
 */
public interface ICoreService extends IInterface {
    IBinder getBinder(String serviceName) throws RemoteException;

    void removeService(String serviceName) throws RemoteException;

    abstract class Stub extends Binder implements ICoreService {
        public static final String DESCRIPTOR = "org.bridevo.coreservice.ICoreService";
        /**
         * Both sides must use the same transaction codes; they start at FIRST_CALL_TRANSACTION and
         * follow the order of the methods.
         */
        static final int TRANSACTION_getBinder = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_removeService = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, which
            // asInterface relies on.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICoreService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the service's own process this returns the Stub itself, so calls skip parceling.
            // A binder from another process gives null and is wrapped in a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICoreService) {
                return (ICoreService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getBinder:
                    // Each case checks the interface token that Proxy writes first, then reads the
                    // arguments in the order Proxy wrote them.
                    data.enforceInterface(DESCRIPTOR);
                    IBinder binder = getBinder(data.readString());
                    // The no-exception header must come first, because Proxy's readException reads
                    // it before the binder.
                    reply.writeNoException();
                    reply.writeStrongBinder(binder);
                    return true;
                case TRANSACTION_removeService:
                    data.enforceInterface(DESCRIPTOR);
                    removeService(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements ICoreService {
            final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public IBinder getBinder(String serviceName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    remote.transact(TRANSACTION_getBinder, data, reply, 0);
                    // Rethrows an exception that the remote side recorded in the reply; otherwise
                    // the returned binder follows.
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeService(String serviceName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    remote.transact(TRANSACTION_removeService, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
