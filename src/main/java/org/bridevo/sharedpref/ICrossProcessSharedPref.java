/*
 * Carries preference reads, writes, bulk imports and change-listener registration across process
 * boundaries through Android Binder, with every call naming a preference file first and usually a
 * key second. A caller gets an implementation from Stub.asInterface: inside the owning process
 * this is the Stub subclass itself, and elsewhere it is a Proxy2 that packs the arguments into a
 * Parcel and calls transact with a fixed numeric code. On the receiving side Stub.onTransact
 * switches on that code, reads the arguments back in the same order, calls the matching abstract
 * method and writes the result into the reply Parcel. The code numbers, the descriptor string and
 * the order of every write and read must match between Proxy2 and onTransact. If a code or an
 * argument order changes on one side only, the other side reads the wrong fields.
 */
package org.bridevo.sharedpref;

import android.database.CursorWindow;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * Contract shared by the local implementation (a Stub subclass) and the remote Proxy2, so callers
 * cannot tell which one they hold except through RemoteException. The name argument picks a
 * preference file and key picks an entry in it; the typed getters take a default that travels with
 * the request and is returned as the result.
 */
public interface ICrossProcessSharedPref extends IInterface
{

    /**
     * May return null; the wire format sends a presence flag before the window so that null can
     * cross the process boundary.
     */
    CursorWindow getAll(String name) throws RemoteException;

    String getString(String name, String key, String defValue) throws RemoteException;

    /**
     * String sets travel as a List<String> because Parcel has a direct string-list encoding; the
     * list keeps its order and may hold duplicates while in transit.
     */
    List<String> getStringSet(String name, String key) throws RemoteException;

    int getInt(String name, String key, int defValue) throws RemoteException;

    long getLong(String name, String key, long defValue) throws RemoteException;

    float getFloat(String name, String key, float defValue) throws RemoteException;

    /**
     * Booleans cross the wire as an int, 1 for true and 0 for false, and the reading side treats
     * any nonzero int as true.
     */
    boolean getBoolean(String name, String key, boolean defValue) throws RemoteException;

    void setString(String name, String key, String value) throws RemoteException;

    void setInt(String name, String key, int value) throws RemoteException;

    void setLong(String name, String key, long value) throws RemoteException;

    void setFloat(String name, String key, float value) throws RemoteException;

    void setBoolean(String name, String key, boolean value) throws RemoteException;

    void setStringSet(String name, String key, List<String> value) throws RemoteException;

    void remove(String name, String key) throws RemoteException;

    /**
     * The untyped Map is written with Parcel.writeMap and read back as a HashMap, so its keys and
     * values must be types that Parcel can write generically.
     */
    void batchImportStrings(String name, Map values) throws RemoteException;

    /**
     * The Bundle may be null; a leading int flag tells the receiver whether a Bundle follows.
     */
    void batchImportObject(String name, Bundle values) throws RemoteException;

    void clear(String name) throws RemoteException;

    boolean contains(String name, String key) throws RemoteException;

    /**
     * The listener crosses the process as its IBinder, and the receiving side rebuilds an
     * interface from that binder, so the listener must be a Binder-backed object and not a plain
     * Java callback.
     */
    void registerOnSharedPreferenceChangeKeyListener(String name, String key, ICrossProcessSharedPreferenceChangeListener listener) throws RemoteException;

    void registerOnSharedPreferenceChangeListener(String name, ICrossProcessSharedPreferenceChangeListener listener) throws RemoteException;

    /**
     * Takes the same name, key and listener as registration so the implementation can match the
     * entry it added earlier.
     */
    void unregisterOnSharedPreferenceChangeKeyListener(String name, String key, ICrossProcessSharedPreferenceChangeListener listener) throws RemoteException;

    void unregisterOnSharedPreferenceChangeListener(String name, ICrossProcessSharedPreferenceChangeListener listener) throws RemoteException;

    /**
     * Base class for the in-process implementation: it is a Binder that decodes incoming
     * transactions and forwards each one to the abstract interface methods a subclass provides.
     */
    public static abstract class Stub extends Binder
        implements ICrossProcessSharedPref {

        /**
         * Returns null for a null binder. Otherwise it asks the binder for a local interface under
         * the descriptor that the Stub constructor attached; when one is found, calls stay
         * in-process with no parceling, and when none is found the binder is wrapped in a new
         * Proxy2.
         */
        public static ICrossProcessSharedPref asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
            // The instanceof check guards the cast in case a different interface was attached
            // under the same descriptor.
            if(iinterface != null && (iinterface instanceof ICrossProcessSharedPref))
                return (ICrossProcessSharedPref)iinterface;
            else
                return new Proxy2(ibinder);
        }
        /**
         * The Stub is its own Binder, so the object itself is what gets handed to other processes.
         */
        public IBinder asBinder() {
            return this;
        }
        /**
         * Decodes one request and returns true when the code was handled. For every known code
         * except the descriptor query, the method first checks the interface token, then reads
         * arguments in exactly the order Proxy2 wrote them, calls the implementation, and writes a
         * no-exception header before any result.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {

            // Declared before the switch because only the bulk Bundle import uses it, and it stays
            // null when the sender's presence flag is 0.
            Bundle bundle = null;

            switch(code)
            {
            // Codes outside this table go to Binder's own handler, which answers the transactions
            // the framework defines for every binder.
            default:
                return super.onTransact(code, data, reply, flags);
            case 1:
                // Rejects the parcel when its leading interface token differs from this
                // descriptor, so a parcel meant for some other interface is not read as preference
                // arguments.
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                android.database.CursorWindow cursorWindow = getAll(data.readString());
                // The no-exception header must come before the payload, because the proxy's
                // readException consumes it before it reads the result.
                reply.writeNoException();
                // A 1 or 0 presence flag precedes the window so the proxy knows whether to
                // unparcel one; for example, a null result writes only the int 0.
                if(cursorWindow != null)
                {
                    reply.writeInt(1);
                    // Flag 1 is the Parcelable return-value flag, passed because the window is
                    // being written as a reply.
                    cursorWindow.writeToParcel(reply, 1);
                } else
                {
                    reply.writeInt(0);
                }
                return true;

            case 2:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                // Java evaluates method arguments left to right, so the three readString calls
                // pick up name, key and default in the order the proxy wrote them; inlining them
                // is correct only because of that order.
                String stringValue = getString(data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                reply.writeString(stringValue);
                return true;

            case 3:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                List<String> list = getStringSet(data.readString(), data.readString());
                reply.writeNoException();
                // A null list is written in a form that createStringArrayList on the proxy side
                // reads back as null.
                reply.writeStringList(list);
                return true;

            case 4:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                int intValue = getInt(data.readString(), data.readString(), data.readInt());
                reply.writeNoException();
                reply.writeInt(intValue);
                return true;

            case 5:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                long l = getLong(data.readString(), data.readString(), data.readLong());
                reply.writeNoException();
                reply.writeLong(l);
                return true;

            case 6:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                float f = getFloat(data.readString(), data.readString(), data.readFloat());
                reply.writeNoException();
                reply.writeFloat(f);
                return true;

            case 7:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                // Example: a caller passing default true sends 1, which is read here as true; a
                // false result goes back as 0 and the proxy turns 0 into false.
                boolean boolValue = getBoolean(data.readString(), data.readString(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(boolValue ? 1 : 0);
                return true;

            case 8:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                setString(data.readString(), data.readString(), data.readString());
                reply.writeNoException();
                return true;

            case 9:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                setInt(data.readString(), data.readString(), data.readInt());
                reply.writeNoException();
                return true;

            case 10:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                setLong(data.readString(), data.readString(), data.readLong());
                reply.writeNoException();
                return true;

            case 11:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                setFloat(data.readString(), data.readString(), data.readFloat());
                reply.writeNoException();
                return true;

            case 12:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                // Same int encoding as the boolean getter; the setters write no result after the
                // exception header.
                setBoolean(data.readString(), data.readString(), data.readInt() != 0);
                reply.writeNoException();
                return true;

            case 13:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                // Builds a new ArrayList from the sender's writeStringList data, giving null when
                // a null list was sent.
                setStringSet(data.readString(), data.readString(), data.createStringArrayList());
                reply.writeNoException();
                return true;

            case 14:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                remove(data.readString(), data.readString());
                reply.writeNoException();
                return true;

            case 15:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                // The Stub subclass's class loader is used to rebuild any non-framework classes
                // the map holds; the values come back as a HashMap.
                batchImportStrings(data.readString(), data.readHashMap(getClass().getClassLoader()));
                reply.writeNoException();
                return true;

            case 16:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                // The name must be read before the presence flag because the proxy wrote it first.
                String name = data.readString();
                // A nonzero flag means the proxy wrote a Bundle right after it; with 0 nothing
                // more follows and bundle remains null.
                if(data.readInt() != 0)
                    bundle = Bundle.CREATOR.createFromParcel(data);
                batchImportObject(name, bundle);
                reply.writeNoException();
                return true;

            case 17:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                clear(data.readString());
                reply.writeNoException();
                return true;

            case 18:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                boolean containsKey = contains(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(containsKey ? 1 : 0);
                return true;

            case 19:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                // The raw binder from the caller is turned back into a listener interface, which
                // lets the implementation call the listener in the caller's process.
                registerOnSharedPreferenceChangeKeyListener(data.readString(), data.readString(), org.bridevo.sharedpref.ICrossProcessSharedPreferenceChangeListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;

            case 20:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                registerOnSharedPreferenceChangeListener(data.readString(), org.bridevo.sharedpref.ICrossProcessSharedPreferenceChangeListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;

            case 21:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                unregisterOnSharedPreferenceChangeKeyListener(data.readString(), data.readString(), org.bridevo.sharedpref.ICrossProcessSharedPreferenceChangeListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;

            case 22:
                data.enforceInterface("org.bridevo.sharedpref.ICrossProcessSharedPref");
                // Unregistration passes a binder rebuilt the same way as registration, so the
                // implementation must compare listeners in a way that matches this rebuilt object.
                unregisterOnSharedPreferenceChangeListener(data.readString(), org.bridevo.sharedpref.ICrossProcessSharedPreferenceChangeListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;

            // This code is answered before any interface-token check, with just the descriptor
            // string and no exception header, letting a client ask which interface the binder
            // carries.
            case 1598968902:
                reply.writeString("org.bridevo.sharedpref.ICrossProcessSharedPref");
                return true;
            }
        }

        /**
         * Client side used when the implementation lives in another process. Each method gets two
         * pooled Parcels, writes the interface token and then the arguments in the order
         * onTransact reads them, makes a blocking transact call with its code, reads the exception
         * header and result, and recycles both Parcels in a finally block even when the call
         * throws.
         */
        public static final class Proxy2 implements ICrossProcessSharedPref {
            /**
             * The remote binder every call goes through; it is set once by the constructor and
             * returned by asBinder.
             */
            public IBinder binder;
            public Proxy2(IBinder binder) {
                this.binder = binder;
            }

            public final IBinder asBinder() {
                return this.binder;
            }

            /**
             * Returns null when the server sends presence flag 0; otherwise it rebuilds the window
             * from the reply before the reply is recycled.
             */
            public final CursorWindow getAll(String name) throws RemoteException {
                CursorWindow cursorwindow;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    // Flags 0 makes this a two-way call: transact blocks until the reply Parcel is
                    // filled, so the reads that follow see the server's answer.
                    this.binder.transact(1, data, reply, 0);
                    // Reads the header the Stub wrote with writeNoException; when an exception was
                    // recorded instead, it is rethrown here and the result read is skipped.
                    reply.readException();
                    if(reply.readInt() != 0) {
                        cursorwindow = CursorWindow.CREATOR.createFromParcel(reply);
                    } else {
                        cursorwindow = null;
                    }
                } finally {
                    // Recycling returns both Parcels to the pool, so nothing may read from reply
                    // after this point; this is why the result is extracted inside the try block.
                    reply.recycle();
                    data.recycle();
                }
                return cursorwindow;
            }

            public final String getString(String name, String key, String defValue)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    data.writeString(key);
                    data.writeString(defValue);
                    this.binder.transact(2, data, reply, 0);
                    reply.readException();
                    // The value is read before the finally block recycles the reply; the return
                    // statement carries the already-read String.
                    String result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final List<String> getStringSet(String name, String key)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    data.writeString(key);
                    this.binder.transact(3, data, reply, 0);
                    reply.readException();
                    // Gives null when the server wrote a null list and a new ArrayList otherwise.
                    List<String> list = reply.createStringArrayList();
                    return list;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final int getInt(String name, String key, int defValue)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    data.writeString(key);
                    data.writeInt(defValue);
                    this.binder.transact(4, data, reply, 0);
                    reply.readException();
                    int n = reply.readInt();
                    return n;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final long getLong(String name, String key, long defValue)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    data.writeString(key);
                    data.writeLong(defValue);
                    this.binder.transact(5, data, reply, 0);
                    reply.readException();
                    long l = reply.readLong();
                    return l;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final float getFloat(String name, String key, float defValue)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    data.writeString(key);
                    data.writeFloat(defValue);
                    this.binder.transact(6, data, reply, 0);
                    reply.readException();
                    float f = reply.readFloat();
                    return f;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final boolean getBoolean(String name, String key, boolean defValue)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    data.writeString(key);
                    // Booleans go out as 1 or 0 because the Stub reads this argument with readInt.
                    data.writeInt(defValue ? 1 : 0);
                    this.binder.transact(7, data, reply, 0);
                    reply.readException();
                    // Any nonzero int is taken as true, matching how the Stub writes 1 or 0.
                    boolean result = reply.readInt() != 0;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void setString(String name, String key, String value)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    data.writeString(key);
                    data.writeString(value);
                    this.binder.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void setInt(String name, String key, int value)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    data.writeString(key);
                    data.writeInt(value);
                    this.binder.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void setLong(String name, String key, long value)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    data.writeString(key);
                    data.writeLong(value);
                    this.binder.transact(10, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void setFloat(String name, String key, float value)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    data.writeString(key);
                    data.writeFloat(value);
                    this.binder.transact(11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void setBoolean(String name, String key, boolean value)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    data.writeString(key);
                    data.writeInt(value ? 1 : 0);
                    this.binder.transact(12, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void setStringSet(String name, String key, List<String> value)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    data.writeString(key);
                    // Written as a string list so the Stub can read it with createStringArrayList;
                    // a null list is sent in a form that reads back as null.
                    data.writeStringList(value);
                    this.binder.transact(13, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void remove(String name, String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    data.writeString(key);
                    this.binder.transact(14, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void batchImportStrings(String name, Map values)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    // writeMap tags each key and value by type; the Stub side rebuilds them with
                    // its own class loader through readHashMap.
                    data.writeMap(values);
                    this.binder.transact(15, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void batchImportObject(String name, Bundle values)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    // The presence flag allows a null Bundle: with null only the int 0 is sent,
                    // and otherwise 1 is followed by the Bundle's own parcel data.
                    if(values != null) {
                        data.writeInt(1);
                        values.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.binder.transact(16, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void clear(String name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    this.binder.transact(17, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final boolean contains(String name, String key)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    data.writeString(key);
                    this.binder.transact(18, data, reply, 0);
                    reply.readException();
                    boolean result = reply.readInt() != 0;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void registerOnSharedPreferenceChangeKeyListener(String name, String key,
                                                                          org.bridevo.sharedpref.ICrossProcessSharedPreferenceChangeListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    data.writeString(key);
                    // A null listener is sent as a null binder; otherwise its binder object is
                    // passed so the other process can call back into it.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.binder.transact(19, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void registerOnSharedPreferenceChangeListener(String name,
                                                                       org.bridevo.sharedpref.ICrossProcessSharedPreferenceChangeListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.binder.transact(20, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void unregisterOnSharedPreferenceChangeKeyListener(String name, String key,
                                                                            org.bridevo.sharedpref.ICrossProcessSharedPreferenceChangeListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    data.writeString(key);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.binder.transact(21, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void unregisterOnSharedPreferenceChangeListener(String name,
                                                                         org.bridevo.sharedpref.ICrossProcessSharedPreferenceChangeListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("org.bridevo.sharedpref.ICrossProcessSharedPref");
                    data.writeString(name);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.binder.transact(22, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Attaching the Stub under the descriptor is what lets queryLocalInterface in asInterface
         * find this object in its own process, so callers there skip the Proxy2 and the parceling.
         */
        public Stub()
        {
            attachInterface(this, "org.bridevo.sharedpref.ICrossProcessSharedPref");
        }
    }

}
