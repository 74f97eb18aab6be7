/*
 * Gives static typed access to preference files held by a cross-process service that
 * CoreServiceManager finds under the key "_shared_pref". Every getter asks the service first. If
 * the service is unavailable or the call throws RemoteException or SecurityException, the getter
 * reads the same file locally through MultiProcessPrefs. Setters have no local path: they return
 * true only when the service accepted the call. remove, clear, contains, batch imports and
 * listener registration act only through the service. install registers a supplier that serves one
 * lazily created CrossProcessSharedPref per process, and change listeners are binder stubs handed
 * to that service.
 */
package org.bridevo.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.CursorWindow;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bridevo.coreservice.CoreServiceManager;

public final class SharedPref {

	/**
	 * Answers only the "_shared_pref" key, with this process's single CrossProcessSharedPref.
	 * Every other key gets null.
	 */
	public static final CoreServiceManager.ServiceSupplier serviceSupplier = new CoreServiceManager.ServiceSupplier() {
		@Override
		public IBinder get(Context ctx, String serviceKey) {
			if ("_shared_pref".equals(serviceKey)) {
				return SharedPref.getCrossProcessPref(ctx);
			}
			return null;
		}
	};

	/**
	 * Registers serviceSupplier with CoreServiceManager, so a lookup of "_shared_pref" can be
	 * served by this process's CrossProcessSharedPref.
	 */
	public static void install(Context ctx) {
		CoreServiceManager.registerServiceSupplier(serviceSupplier);
	}

	@Deprecated
	public static void setString(Context ctx, String prefName, String key, String value) {
		setStringVal(ctx, prefName, key, value);
	}

	/**
	 * Returns false when no service was found or the binder call failed, and nothing is written
	 * locally in that case. Only RemoteException is caught, so a SecurityException reaches the
	 * caller, unlike in the getters.
	 */
	public static boolean setStringVal(Context ctx, String prefName, String key, String value) {

		try {
			ICrossProcessSharedPref pref = getWritablePref(ctx);
			if (pref != null) {
				pref.setString(prefName, key, value);
				return true;
			}
		} catch (RemoteException e) {
		}

		return false;
	}

	/**
	 * A null service or a binder failure falls through to the local read. For example, with no
	 * service a stored "x" is still returned from the local file, and defValue is returned when
	 * the key is absent there.
	 */
	public static String getString(Context ctx, String prefName, String key, String defValue) {
		try {
			ICrossProcessSharedPref pref = getRemotePref(ctx);
			if (pref != null) {
				return pref.getString(prefName, key, defValue);
			}
		} catch (RemoteException | SecurityException e) {
		}

		SharedPreferences localPref = MultiProcessPrefs.getMultiProcessPrefs(ctx, prefName);
		return localPref.getString(key, defValue);
	}

	@Deprecated
	public static void setBoolean(Context ctx, String prefName, String key, boolean value) {
		setBooleanVal(ctx, prefName, key, value);
	}

	public static boolean setBooleanVal(Context ctx, String prefName, String key, boolean value) {
		try {
			ICrossProcessSharedPref pref = getWritablePref(ctx);
			if (pref != null) {
				pref.setBoolean(prefName, key, value);
				return true;
			}
		} catch (RemoteException e) {
		}

		return false;
	}

	public static boolean getBoolean(Context ctx, String prefName, String key, boolean defValue) {
		try {
			ICrossProcessSharedPref pref = getRemotePref(ctx);
			if (pref != null) {
				return pref.getBoolean(prefName, key, defValue);
			}
		} catch (RemoteException | SecurityException e) {
		}

		SharedPreferences localPref = MultiProcessPrefs.getMultiProcessPrefs(ctx, prefName);
		return localPref.getBoolean(key, defValue);
	}

	@Deprecated
	public static void setInt(Context ctx, String prefName, String key, int value) {
		setIntVal(ctx, prefName, key, value);
	}

	public static boolean setIntVal(Context ctx, String prefName, String key, int value) {
		try {
			ICrossProcessSharedPref pref = getWritablePref(ctx);
			if (pref != null) {
				pref.setInt(prefName, key, value);
				return true;
			}
		} catch (RemoteException e) {
		}

		return false;
	}

	public static int getInt(Context ctx, String prefName, String key, int defValue) {
		try {
			ICrossProcessSharedPref pref = getRemotePref(ctx);
			if (pref != null) {
				return pref.getInt(prefName, key, defValue);
			}
		} catch (RemoteException | SecurityException e) {
		}

		SharedPreferences localPref = MultiProcessPrefs.getMultiProcessPrefs(ctx, prefName);
		return localPref.getInt(key, defValue);
	}

	public static long getLong(Context ctx, String prefName, String key, long defValue) {
		try {
			ICrossProcessSharedPref pref = getRemotePref(ctx);
			if (pref != null) {
				return pref.getLong(prefName, key, defValue);
			}
		} catch (RemoteException | SecurityException e) {
		}

		SharedPreferences localPref = MultiProcessPrefs.getMultiProcessPrefs(ctx, prefName);
		return localPref.getLong(key, defValue);
	}

	@Deprecated
	public static void setLong(Context ctx, String prefName, String key, long value) {
		setLongVal(ctx, prefName, key, value);
	}

	public static boolean setLongVal(Context ctx, String prefName, String key, long value) {
		try {
			ICrossProcessSharedPref pref = getWritablePref(ctx);
			if (pref != null) {
				pref.setLong(prefName, key, value);
				return true;
			}
		} catch (RemoteException e) {
		}

		return false;
	}

	public static float getFloat(Context ctx, String prefName, String key, float defValue) {
		try {
			ICrossProcessSharedPref pref = getRemotePref(ctx);
			if (pref != null) {
				return pref.getFloat(prefName, key, defValue);
			}
		} catch (RemoteException | SecurityException e) {
		}

		SharedPreferences localPref = MultiProcessPrefs.getMultiProcessPrefs(ctx, prefName);
		return localPref.getFloat(key, defValue);
	}

	@Deprecated
	public static void setFloat(Context ctx, String prefName, String key, float value) {
		setFloatVal(ctx, prefName, key, value);
	}

	public static boolean setFloatVal(Context ctx, String prefName, String key, float value) {
		try {
			ICrossProcessSharedPref pref = getWritablePref(ctx);
			if (pref != null) {
				pref.setFloat(prefName, key, value);
				return true;
			}
		} catch (RemoteException e) {
		}

		return false;
	}

	/**
	 * With no service the key stays in place and the caller is not told.
	 */
	public static void remove(Context ctx, String prefName, String key) {
		try {
			ICrossProcessSharedPref pref = getRemotePref(ctx);
			if (pref != null) {
				pref.remove(prefName, key);
			}
		} catch (RemoteException e) {
		}
	}

	public static void clear(Context ctx, String prefName) {
		try {
			ICrossProcessSharedPref pref = getRemotePref(ctx);
			if (pref != null) {
				pref.clear(prefName);
			}
		} catch (RemoteException e) {
		}
	}

	@Deprecated
	public static boolean containsSafe(Context ctx, String prefName, String key) {
		return contains(ctx, prefName, key);
	}

	/**
	 * Returns false both for an absent key and for an unreachable service, so false does not prove
	 * the key is missing.
	 */
	public static boolean contains(Context ctx, String prefName, String key) {
		try {
			ICrossProcessSharedPref pref = getRemotePref(ctx);
			if (pref != null) {
				return pref.contains(prefName, key);
			}
		} catch (RemoteException e) {
		}
		return false;
	}

	public static List<String> getStringList(Context ctx, String prefName, String key) {
		try {
			ICrossProcessSharedPref pref = getRemotePref(ctx);
			if (pref != null) {
				// The service returns a list for a stored string set.
				return pref.getStringSet(prefName, key);
			}
		} catch (RemoteException | SecurityException e) {
		}
		// The local path returns null for an absent or empty set, so an empty set reads the same
		// as a missing key. A set {"a","b"} becomes a list in the set's iteration order.
		Set<String> set = MultiProcessPrefs.getMultiProcessPrefs(ctx, prefName).getStringSet(key, null);
		List<String> strings = null;
		if (set != null && !set.isEmpty()) {
			strings = new ArrayList<>();
			strings.addAll(set);
		}

		return strings;
	}

	@Deprecated
	public static void setStringList(Context ctx, String prefName, String key, List<String> strings) {
		setStringListVal(ctx, prefName, key, strings);
	}

	public static boolean setStringListVal(Context ctx, String prefName, String key,
			List<String> strings) {
		try {
			ICrossProcessSharedPref pref = getWritablePref(ctx);
			if (pref != null) {
				pref.setStringSet(prefName, key, strings);
				return true;
			}
		} catch (RemoteException e) {
		}
		return false;
	}

	@Deprecated
	public static Set<String> getStringSet(Context ctx, String prefName, String key) {
		// Duplicates in the list collapse in the HashSet; a null list stays null.
		List<String> strings = getStringList(ctx, prefName, key);
		if (strings != null) {
			Set<String> stringSet = new HashSet<>();
			stringSet.addAll(strings);
			return stringSet;
		}
		return null;
	}

	@Deprecated
	public static void setStringSet(Context ctx, String prefName, String key, Set<String> stringSet) {
		setStringSetVal(ctx, prefName, key, stringSet);
	}

	public static boolean setStringSetVal(Context ctx, String prefName, String key,
			Set<String> stringSet) {
		try {
			ICrossProcessSharedPref pref = getWritablePref(ctx);
			if (pref != null) {
				// A null set removes the key instead of storing anything. For example,
				// setStringSetVal(ctx, "p", "k", null) leaves contains(ctx, "p", "k") false.
				if (stringSet != null) {
					List<String> strings = new ArrayList<>();
					strings.addAll(stringSet);
					pref.setStringSet(prefName, key, strings);
				} else {
					pref.remove(prefName, key);
				}
				return true;
			}
		} catch (RemoteException e) {
		}
		return false;
	}

	public static void syncBatchImportStrings(Context ctx, String prefName, Map<String, String> map) {
		try {
			// A missing service leaves the import undone.
			ICrossProcessSharedPref pref = getRemotePref(ctx);
			if (pref != null) {
				pref.batchImportStrings(prefName, map);
			}
		} catch (RemoteException e) {
		}
	}

	/**
	 * Hands the whole Bundle to the service in one binder call.
	 */
	public static void syncBatchImportObject(Context ctx, String prefName, Bundle b) {
		try {
			ICrossProcessSharedPref pref = getRemotePref(ctx);
			if (pref != null) {
				pref.batchImportObject(prefName, b);
			}
		} catch (RemoteException e) {
		}
	}

	public static Map<String, ?> getAll(Context ctx, String prefName) {
		// When CrossProcessSharedPref.initialized is true, the file is read directly in private
		// mode without a binder round trip.
		if (CrossProcessSharedPref.initialized) {
			return ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE).getAll();
		}

		ICrossProcessSharedPref pref = getRemotePref(ctx);
		if (pref != null) {
			CursorWindow window = null;
			try {
				// The service packs the whole map into one CursorWindow: cell (0,0) holds a
				// marshalled Parcel that contains a Bundle.
				window = pref.getAll(prefName);
				if (window != null) {
					byte[] data = window
							.getBlob(
									0,
									0);
					if (data != null) {
						Parcel p = Parcel.obtain();
						p.unmarshall(data, 0, data.length);
						// unmarshall leaves the read position at the end of the data, so it is
						// reset before the Bundle is read.
						p.setDataPosition(0);
						Bundle b = Bundle.CREATOR.createFromParcel(p);
						p.recycle();
						// Values are copied into a plain map so the result no longer depends on
						// the Bundle. The method returns null when the service, the window, the
						// blob or the key set is missing, or when the binder call fails.
						Map<String, Object> map = new HashMap<>();
						Set<String> keys = b.keySet();
						if (keys != null) {
							for (String key : keys) {
								Object obj = b.get(key);
								map.put(key, obj);
							}
							return map;
						}
					}
				}
			} catch (RemoteException e) {
			} finally {
				// The window is closed on every path, including after a return from inside the
				// try.
				if (window != null) {
					window.close();
				}
			}
		}
		return null;
	}

	public static void registerOnSharedPreferenceChangeListener(Context ctx, String prefName,
			String key, SharedPreferenceChangeListener listener) {
		try {
			ICrossProcessSharedPref pref = getRemotePref(ctx);
			// A missing service leaves the listener unregistered.
			if (pref != null) {
				// The listener is a binder Stub, so the service calls back into this process
				// through it, only for this key.
				pref.registerOnSharedPreferenceChangeKeyListener(prefName, key, listener);
			}
		} catch (RemoteException e) {
		}
	}

	public static void registerOnSharedPreferenceChangeListener(Context ctx, String prefName,
			SharedPreferenceChangeListener listener) {
		try {
			ICrossProcessSharedPref pref = getRemotePref(ctx);
			if (pref != null) {
				// Registers for changes to any key in prefName.
				pref.registerOnSharedPreferenceChangeListener(prefName, listener);
			}
		} catch (RemoteException e) {
		}
	}

	public static void unregisterOnSharedPreferenceChangeListener(Context ctx, String prefName,
			SharedPreferenceChangeListener listener) {
		try {
			ICrossProcessSharedPref pref = getRemotePref(ctx);
			if (pref != null) {
				// Must be given the same listener object that was registered, since the binder
				// passed identifies the listener.
				pref.unregisterOnSharedPreferenceChangeListener(prefName, listener);
			}
		} catch (RemoteException e) {
		}
	}

	public static void unregisterOnSharedPreferenceChangeListener(Context ctx, String prefName,
			String key, SharedPreferenceChangeListener listener) {
		try {
			ICrossProcessSharedPref pref = getRemotePref(ctx);
			if (pref != null) {
				pref.unregisterOnSharedPreferenceChangeKeyListener(prefName, key, listener);
			}
		} catch (RemoteException e) {
		}
	}

	/**
	 * If the first lookup returns null, it is tried once more before null goes back to the setter.
	 */
	public static ICrossProcessSharedPref getWritablePref(Context ctx) {
		ICrossProcessSharedPref pref = getRemotePref(ctx);
		if (pref == null) {
			pref = getRemotePref(ctx);
		}
		return pref;
	}

	public static ICrossProcessSharedPref getRemotePref(Context ctx) {
		// The supplied converter turns the binder that CoreServiceManager returns into an
		// ICrossProcessSharedPref through ICrossProcessSharedPref.Stub.asInterface.
		return (ICrossProcessSharedPref) CoreServiceManager.getService(ctx, "_shared_pref",
				new CoreServiceManager.BinderInterfaceSupplier() {
					@Override
					public IInterface asInterface(IBinder binder) {
						return ICrossProcessSharedPref.Stub.asInterface(binder);
					}
				});
	}

	public static CrossProcessSharedPref getCrossProcessPref(Context appContext) {
		return getOrCreateCrossProcessPref(appContext);
	}

	/**
	 * volatile, so a thread that passes the unlocked null check sees a fully constructed object.
	 */
	public static volatile CrossProcessSharedPref instance = null;

	/**
	 * Uses double-checked locking: only the first caller constructs the instance while holding the
	 * SharedPref class lock, and later calls return it without locking. The application context is
	 * used when there is one, so the singleton keeps that context rather than the caller's.
	 */
	public static final CrossProcessSharedPref getOrCreateCrossProcessPref(Context appContext) {
		if (instance == null) {
			synchronized (SharedPref.class) {
				if (instance == null) {
					Context appCtx = appContext;
					Context ctx = appContext.getApplicationContext();
					if (ctx != null) {
						appCtx = ctx;
					}
					instance = new CrossProcessSharedPref(appCtx);
				}
			}
		}
		return instance;
	}
}
