/*
 * Serves shared preferences to other processes over binder: each call names a preference file and
 * is forwarded to SharedPrefLocal with the application context. getAll packs the whole map into a
 * Bundle and returns it as one blob in a CursorWindow. Remote change listeners are grouped in one
 * ChangeDispatcher per preference name and key, and that dispatcher is registered as the local
 * SharedPreferences listener. Register and unregister calls arriving off the main thread are
 * posted to it, so the observers map is only touched there. The local listener is dropped once no
 * remote callbacks remain.
 */
package org.bridevo.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.CursorWindow;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public class CrossProcessSharedPref extends ICrossProcessSharedPref.Stub {
    /**
     * Static, so it reports whether any instance was created in this process. It is set by every
     * constructor call and never cleared in this class.
     */
    public static boolean initialized;
    public final Context context;
    public Handler mainHandler;

    public CrossProcessSharedPref(Context context) {
        final Context appContext = context.getApplicationContext();
        // The application context is preferred so this long-lived binder does not keep a
        // shorter-lived context alive.
        this.context = appContext != null ? appContext : context;
        initialized = true;
        // Lets calls on binder threads hand listener bookkeeping to the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public CursorWindow getAll(String prefName) throws RemoteException {
        Map<String, ?> all = SharedPrefLocal.getAll(context, prefName);
        // An empty or missing preference file yields null rather than an empty window.
        if (all == null || all.isEmpty()) {
            return null;
        }

        Bundle b = new Bundle();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            Object v;
            String key = entry.getKey();
            Object value = entry.getValue();
            // Entries with a null key or value are dropped, as are values of any type not handled
            // below.
            if (value == null || key == null) {
                continue;
            }
            if ((value instanceof String)) {
                b.putString(key, (String) value);
            } else if ((value instanceof Integer)) {
                b.putInt(key, (Integer) value);
            } else if ((value instanceof Long)) {
                b.putLong(key, (Long) value);
            } else if ((value instanceof Float)) {
                b.putFloat(key, (Float) value);
            } else if ((value instanceof Boolean)) {
                b.putBoolean(key, (Boolean) value);
            } else if ((value instanceof List)) {
                // Lists and Sets are both sent as string array lists. Element types are taken to
                // be String without any check, and a Set reaches the caller as a list.
                v = new ArrayList((List) value);
                b.putStringArrayList(key, (ArrayList<String>) v);
            } else if ((value instanceof Set)) {
                ArrayList<String> tmp = new ArrayList<>();
                // The copy fixes whatever iteration order the Set has.
                tmp.addAll((Set<String>) value);
                v = new ArrayList(tmp);
                b.putStringArrayList(key, (ArrayList<String>) v);
            }
        }

        // The marshalled bundle is handed back as a single blob cell.
        final Parcel parcel = Parcel.obtain();
        b.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        // Only the byte copy is needed from here on, so the parcel goes back to the pool before
        // the window is built.
        parcel.recycle();
        // One column and one row: the blob sits at row 0, column 0, and the receiving side
        // rebuilds the Bundle by unmarshalling it.
        CursorWindow cw = new CursorWindow("c");
        cw.setNumColumns(1);
        cw.allocRow();
        cw.putBlob(bytes, 0, 0);
        return cw;
    }

    @Override
    public String getString(String prefName, String key, String defValue) throws RemoteException {
        return SharedPrefLocal.getString(context, prefName, key, defValue);
    }

    @Override
    public List<String> getStringSet(String prefName, String key) throws RemoteException {
        // Returns null for both a missing set and an empty set, so callers cannot tell them apart.
        Set<String> stringSet = SharedPrefLocal.getStringSet(context, prefName, key);
        if (stringSet == null || stringSet.isEmpty()) {
            return null;
        }
        List<String> list = new ArrayList<>();
        list.addAll(stringSet);
        return list;
    }

    @Override
    public int getInt(String prefName, String key, int defValue) throws RemoteException {
        return SharedPrefLocal.getInt(context, prefName, key, defValue);
    }

    @Override
    public long getLong(String prefName, String key, long defValue) throws RemoteException {
        return SharedPrefLocal.getLong(context, prefName, key, defValue);
    }

    @Override
    public float getFloat(String prefName, String key, float defValue) throws RemoteException {
        return SharedPrefLocal.getFloat(context, prefName, key, defValue);
    }

    @Override
    public boolean getBoolean(String prefName, String key, boolean defValue) throws RemoteException {
        return SharedPrefLocal.getBoolean(context, prefName, key, defValue);
    }

    @Override
    public void setString(String prefName, String key, String value) throws RemoteException {
        SharedPrefLocal.setString(context, prefName, key, value);
    }

    @Override
    public void setInt(String prefName, String key, int value) throws RemoteException {
        SharedPrefLocal.setInt(context, prefName, key, value);
    }

    @Override
    public void setLong(String prefName, String key, long value) throws RemoteException {
        SharedPrefLocal.setLong(context, prefName, key, value);
    }

    @Override
    public void setFloat(String prefName, String key, float value) throws RemoteException {
        SharedPrefLocal.setFloat(context, prefName, key, value);
    }

    @Override
    public void setBoolean(String prefName, String key, boolean value) throws RemoteException {
        SharedPrefLocal.setBoolean(context, prefName, key, value);
    }

    @Override
    public void setStringSet(String prefName, String key, List<String> value) throws RemoteException {
        // Duplicates in the incoming list collapse into one, and the list's order is lost.
        Set<String> set = new HashSet<>();
        set.addAll(value);
        SharedPrefLocal.setStringSet(context, prefName, key, set);
    }

    @Override
    public void remove(String prefName, String key) throws RemoteException {
        SharedPrefLocal.remove(context, prefName, key);
    }

    @Override
    public void batchImportStrings(String prefName, Map kvs) throws RemoteException {
        SharedPrefLocal.batchSyncImportStrings(context, prefName, kvs);
    }

    @Override
    public void batchImportObject(String prefName, Bundle kvs) throws RemoteException {
        SharedPrefLocal.batchSyncImportObject(context, prefName, kvs);
    }

    @Override
    public void clear(String prefName) throws RemoteException {
        SharedPrefLocal.clear(context, prefName);
    }

    @Override
    public boolean contains(String prefName, String key) throws RemoteException {
        return SharedPrefLocal.contains(context, prefName, key);
    }

    /**
     * Bridges one local SharedPreferences listener to any number of remote listeners for one
     * preference name and key. A null key matches every change.
     */
    public static final class ChangeDispatcher implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * RemoteCallbackList drops callbacks whose process has died, and must be iterated between
         * beginBroadcast and finishBroadcast.
         */
        public final RemoteCallbackList<ICrossProcessSharedPreferenceChangeListener> callbacks = new RemoteCallbackList<>();
        public final String prefName;
        public final String key;

        public ChangeDispatcher(String prefName, String key) {
            this.prefName = prefName;
            this.key = key;
        }

        @Override
        public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                String key) {
            // A keyed dispatcher ignores changes to other keys, so the key passed on to listeners
            // is always the changed key.
            if (this.key != null && !this.key.equals(key)) {
                return;                
            }
            int N = callbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    // One failing listener does not stop delivery to the rest.
                    callbacks.getBroadcastItem(i).sharedPreferenceChanged(prefName, key);
                } catch (Exception ignore) {

                }
            }
            callbacks.finishBroadcast();
            // No remote listeners left, stop observing.
            if (N == 0) {
                // The observers entry is left in place, and a later registerListener adds the
                // dispatcher back as a SharedPreferences listener.
                sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            }
        }
    }
    /**
     * Keyed by observerKey(prefName, key), which keeps every preference name and key pair, and a
     * null key, distinct. Only the main thread touches this map, so it needs no locking.
     */
    public final HashMap<String, ChangeDispatcher> observers = new HashMap<>();

    /**
     * The length prefix keeps names that contain '=' or '*' apart: name "a=b" with a null key
     * gives "3:a=b*", while name "a" with key "b*" gives "1:a=b*". A null prefName is written as
     * the text null.
     */
    private static String observerKey(String prefName, String key) {
        String p = String.valueOf(prefName);
        return p.length() + ":" + p + (key == null ? "*" : "=" + key);
    }

    /**
     * Must run on the main thread because it reads and writes observers.
     */
    private final void registerListener(String prefName, String key, ICrossProcessSharedPreferenceChangeListener listener) {
        if (listener == null) {
            return;
        }
        // Each preference name and key pair gets its own dispatcher.
        ChangeDispatcher d = observers.get(observerKey(prefName, key));
        if (d == null) {
            d = new ChangeDispatcher(prefName, key);
            observers.put(observerKey(prefName, key), d);
        }

        SharedPreferences sp = context.getSharedPreferences(prefName, 0);
        // Registered on every call. SharedPreferences holds its listeners only weakly, so the
        // dispatcher must also stay reachable through observers.
        sp.registerOnSharedPreferenceChangeListener(d);
        d.callbacks.register(listener);
    }

    private final void registerOnMainThread(final String prefName, final String key, final ICrossProcessSharedPreferenceChangeListener listener) {
        // Runs directly when already on the main thread. Otherwise the work is posted, so the
        // binder call returns before the listener is registered, and posted tasks run in the order
        // they were posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            registerListener(prefName, key, listener);
        } else {
            mainHandler.post(new Runnable() {
                public final void run() {
                    runRegister(CrossProcessSharedPref.this, prefName, key, listener);
                }
            });
        }
    }
    
    /**
     * Forwards a posted registration to the instance's registerListener.
     */
    public static void runRegister(CrossProcessSharedPref caller, String prefName, String key,
            ICrossProcessSharedPreferenceChangeListener listener) {
        caller.registerListener(prefName, key, listener);
    }
    
    private final void unregisterListener(String prefName, String key, ICrossProcessSharedPreferenceChangeListener listener) {
        // A null listener, or a name and key pair with no dispatcher, does nothing.
        if (listener != null) {
            ChangeDispatcher d = observers.get(observerKey(prefName, key));
            if (d == null) {
                return;
            }

            // Unregistering first means the count below excludes this listener.
            d.callbacks.unregister(listener);
            // beginBroadcast is used here only for the live count, and it must be paired with
            // finishBroadcast below even when N is 0.
            int N = d.callbacks.beginBroadcast();
            if (N == 0) {
                SharedPreferences sp = context.getSharedPreferences(prefName, 0);
                sp.unregisterOnSharedPreferenceChangeListener(d);
                // Removing the entry means the next registration builds a fresh dispatcher.
                observers.remove(observerKey(prefName, key));
            }
            d.callbacks.finishBroadcast();
        }
    }

    private final void unregisterOnMainThread(final String prefName, final String key, final ICrossProcessSharedPreferenceChangeListener listener) {
        // Same thread handling as registerOnMainThread, so an unregister posted after a register
        // runs after it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            unregisterListener(prefName, key, listener);
        } else {
            mainHandler.post(new Runnable() {
                public final void run() {
                    runUnregister(CrossProcessSharedPref.this, prefName, key, listener);
                }
            });
        }
    }
    
    /**
     * Forwards a posted removal to the instance's unregisterListener.
     */
    public static void runUnregister(CrossProcessSharedPref caller, String prefName, String key,
            ICrossProcessSharedPreferenceChangeListener listener) {
        caller.unregisterListener(prefName, key, listener);
    }

    @Override
    public void registerOnSharedPreferenceChangeKeyListener(String prefName, String key,
            ICrossProcessSharedPreferenceChangeListener listener) throws RemoteException {
        // Forwards only changes to this one key.
        registerOnMainThread(prefName, key, listener);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(String prefName,
            ICrossProcessSharedPreferenceChangeListener listener) throws RemoteException {
        // A null key means changes to every key in the file are forwarded.
        registerOnMainThread(prefName, null, listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeKeyListener(String prefName, String key,
            ICrossProcessSharedPreferenceChangeListener listener) throws RemoteException {
        // Must use the same name and key as the registration, because the dispatcher is found by
        // that pair.
        unregisterOnMainThread(prefName, key, listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(String prefName,
            ICrossProcessSharedPreferenceChangeListener listener) throws RemoteException {
        // Removes only an all-keys registration. A listener registered for a specific key stays
        // registered.
        unregisterOnMainThread(prefName, null, listener);
    }
}
