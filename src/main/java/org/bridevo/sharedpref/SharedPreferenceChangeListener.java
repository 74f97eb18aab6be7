/*
 * Adapts the binder callback to a plain abstract method: each incoming change notification is
 * passed unchanged to onSharedPreferenceChanged, which subclasses implement.
 */
package org.bridevo.sharedpref;

import android.os.RemoteException;

public abstract class SharedPreferenceChangeListener extends ICrossProcessSharedPreferenceChangeListener.Stub {

	@Override
	public void sharedPreferenceChanged(String prefName, String key) throws RemoteException {
		onSharedPreferenceChanged(prefName, key);
	}

	public abstract void onSharedPreferenceChanged(String prefName, String key);
}
