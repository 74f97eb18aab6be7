/*
 * Defines a one-method binder callback that reports a changed key in a named preference file, with
 * a receiving side and a sending side. Stub is the receiving side: a listener subclasses it, and
 * onTransact unpacks the preference name and key from an incoming parcel and calls
 * sharedPreferenceChanged. ChangeListenerProxy is the sending side: it writes the interface token,
 * the name and the key into a parcel and makes a blocking transact call on the remote binder.
 * asInterface chooses between the two, so a caller in the listener's own process calls the object
 * directly.
 */
package org.bridevo.sharedpref;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICrossProcessSharedPreferenceChangeListener extends IInterface {

	public abstract static class Stub extends Binder implements ICrossProcessSharedPreferenceChangeListener {
		public static final String DESCRIPTOR = "org.bridevo.sharedpref.ICrossProcessSharedPreferenceChangeListener";

		public static final int TRANSACTION_sharedPreferenceChanged = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			// Registering the descriptor lets queryLocalInterface in asInterface return this
			// object itself when the caller and the listener share a process.
			attachInterface(this, DESCRIPTOR);
		}

		public static ICrossProcessSharedPreferenceChangeListener asInterface(IBinder paramIBinder) {
			if (paramIBinder == null)
				return null;
			IInterface localIInterface = paramIBinder.queryLocalInterface(DESCRIPTOR);
			if ((localIInterface != null) && (localIInterface instanceof ICrossProcessSharedPreferenceChangeListener))
				return (ICrossProcessSharedPreferenceChangeListener) localIInterface;
			return (ICrossProcessSharedPreferenceChangeListener) new ChangeListenerProxy(paramIBinder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers an interface query by writing the descriptor; the data parcel is not read.
			case 1598968902:
				reply.writeString(DESCRIPTOR);
				return true;
			case 1:// TRANSACTION_sharedPreferenceChanged
				// Rejects a parcel whose leading token, written by the proxy's
				// writeInterfaceToken, is not this descriptor. The two strings must then be read
				// in the order the proxy wrote them: name first, then key.
				data.enforceInterface(DESCRIPTOR);
				String prefName = data.readString();
				String key = data.readString();
				sharedPreferenceChanged(prefName, key);
				// Pairs with readException in the proxy, which reads this status from the reply.
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		public static final class ChangeListenerProxy implements ICrossProcessSharedPreferenceChangeListener {
			public IBinder remote;

			public ChangeListenerProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final void sharedPreferenceChanged(String prefName, String key) throws RemoteException {
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try {
					localParcel1.writeInterfaceToken(Stub.DESCRIPTOR);
					localParcel1.writeString(prefName);
					localParcel1.writeString(key);
					// Flags 0 makes this a two-way call: the caller waits until the remote
					// onTransact returns, then readException rethrows any exception the remote
					// side reported.
					this.remote.transact(TRANSACTION_sharedPreferenceChanged, localParcel1, localParcel2, 0);
					localParcel2.readException();
				} finally {
					// Both parcels return to the pool even when transact or readException throws.
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}

			@Override
			public final IBinder asBinder() {
				return this.remote;
			}
		}
	}

	public abstract void sharedPreferenceChanged(String paramString1, String paramString2) throws RemoteException;
}
