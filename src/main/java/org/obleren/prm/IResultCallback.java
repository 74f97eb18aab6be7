/*
 * Carries a permission request's outcome between processes as a Binder interface with two calls,
 * each passing a string array. A receiver extends Stub and implements accept and deny. A sender
 * wraps the IBinder it received with Stub.asInterface, which returns the object itself in the same
 * process and a Proxy otherwise. Proxy and Stub must agree on the descriptor and on both
 * transaction codes.
 */
package org.obleren.prm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Result of a permission request, sent back across processes (hand-written AIDL interface).
 */
public interface IResultCallback extends IInterface {
    void accept(String[] permissions) throws RemoteException;

    void deny(String[] permissions) throws RemoteException;

    abstract class Stub extends Binder implements IResultCallback {
        public static final String DESCRIPTOR = "org.obleren.prm.IResultCallback";
        static final int TRANSACTION_accept = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_deny = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IResultCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IResultCallback) {
                return (IResultCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Both calls carry the same payload, the interface token and then a string array, so
            // they share one read path; enforceInterface throws when the parcel's token is not
            // this DESCRIPTOR.
            if (code == TRANSACTION_accept || code == TRANSACTION_deny) {
                data.enforceInterface(DESCRIPTOR);
                String[] permissions = data.createStringArray();
                if (code == TRANSACTION_accept) {
                    accept(permissions);
                } else {
                    deny(permissions);
                }
                reply.writeNoException();
                return true;
            }
            // Unknown codes are left to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IResultCallback {
            final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void accept(String[] permissions) throws RemoteException {
                call(TRANSACTION_accept, permissions);
            }

            @Override
            public void deny(String[] permissions) throws RemoteException {
                call(TRANSACTION_deny, permissions);
            }

            private void call(int code, String[] permissions) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringArray(permissions);
                    // Flags 0 make the call synchronous, so it blocks until the other process
                    // returns; readException rethrows an exception the remote side wrote into the
                    // reply.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
