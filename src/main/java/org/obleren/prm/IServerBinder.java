/*
 * Exposes a permission service across processes as a Binder interface: a client registers an
 * IResultCallback under a request id, then sends the permissions to ask for under that same id. A
 * client wraps the service's IBinder with Stub.asInterface. In the same process this returns the
 * service itself; otherwise it returns a Proxy that writes each call into a parcel. The service
 * extends Stub and implements both methods.
 */
package org.obleren.prm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The permission service as seen from other processes (hand-written AIDL interface).
 */
public interface IServerBinder extends IInterface {
    void registerCallback(long requestId, IResultCallback callback) throws RemoteException;

    void requestpermission(long requestId, String[] permissions) throws RemoteException;

    abstract class Stub extends Binder implements IServerBinder {
        public static final String DESCRIPTOR = "org.obleren.prm.IServerBinder";
        /**
         * Codes are fixed by position after FIRST_CALL_TRANSACTION and must be the same in Stub
         * and Proxy.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_requestpermission = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IServerBinder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IServerBinder) {
                return (IServerBinder) local;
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
                case TRANSACTION_registerCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the id and then the binder, in the order Proxy.registerCallback wrote
                    // them; the binder is wrapped back into an IResultCallback, which is null when
                    // the caller sent null.
                    registerCallback(data.readLong(), IResultCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_requestpermission:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the long before the string array, matching the write order in
                    // Proxy.requestpermission.
                    requestpermission(data.readLong(), data.createStringArray());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements IServerBinder {
            final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerCallback(long requestId, IResultCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(requestId);
                    // A null callback is sent as a null binder instead of failing here.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestpermission(long requestId, String[] permissions) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(requestId);
                    data.writeStringArray(permissions);
                    // Blocks until the service returns, since flags are 0. Any exception the
                    // service wrote is rethrown by readException, and the parcels are recycled in
                    // finally either way.
                    remote.transact(TRANSACTION_requestpermission, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
