/*
 * Reads and writes a named SharedPreferences file directly in the current process, with no binder
 * service and without multi-process mode. Every method opens the file through getLocalPrefs, so
 * the application context is used whenever it is present. Single-value setters, remove and clear
 * each stage one change and call apply, which updates memory at once and writes to disk in the
 * background. The two batch imports put all entries into one editor and call commit, which writes
 * before returning.
 */
package org.bridevo.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SharedPrefLocal {
	public static final SharedPreferences getLocalPrefs(Context c, String prefName) {
		Context ctx = c.getApplicationContext();
		if (ctx == null) {
			ctx = c;
		}
		return ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public static Map<String, ?> getAll(Context c, String spName) {
		return getLocalPrefs(c, spName).getAll();
	}

	public static String getString(Context c, String spName, String key, String defValue) {
		return getLocalPrefs(c, spName).getString(key, defValue);
	}

	public static Set<String> getStringSet(Context c, String spName, String key) {
		// An absent key returns null rather than an empty set.
		return getLocalPrefs(c, spName).getStringSet(key, null);
	}

	public static int getInt(Context c, String spName, String key, int defValue) {
		return getLocalPrefs(c, spName).getInt(key, defValue);
	}

	public static long getLong(Context c, String spName, String key, long defValue) {
		return getLocalPrefs(c, spName).getLong(key, defValue);
	}

	public static float getFloat(Context c, String spName, String key, float defValue) {
		return getLocalPrefs(c, spName).getFloat(key, defValue);
	}

	public static boolean getBoolean(Context c, String spName, String key, boolean defValue) {
		return getLocalPrefs(c, spName).getBoolean(key, defValue);
	}

	public static void setString(Context c, String spName, String key, String value) {
		SharedPreferences.Editor e = getLocalPrefs(c, spName).edit();
		e.putString(key, value);
		e.apply();
	}

	public static void setInt(Context c, String spName, String key, int value) {
		SharedPreferences.Editor e = getLocalPrefs(c, spName).edit();
		e.putInt(key, value);
		e.apply();
	}

	public static void setLong(Context c, String spName, String key, long value) {
		SharedPreferences.Editor e = getLocalPrefs(c, spName).edit();
		e.putLong(key, value);
		e.apply();
	}

	public static void setFloat(Context c, String spName, String key, float value) {
		SharedPreferences.Editor e = getLocalPrefs(c, spName).edit();
		e.putFloat(key, value);
		e.apply();
	}

	public static void setBoolean(Context c, String spName, String key, boolean value) {
		SharedPreferences.Editor e = getLocalPrefs(c, spName).edit();
		e.putBoolean(key, value);
		e.apply();
	}

	public static void setStringSet(Context c, String spName, String key, Set<String> stringSet) {
		SharedPreferences.Editor e = getLocalPrefs(c, spName).edit();
		e.putStringSet(key, stringSet);
		e.apply();
	}

	public static void remove(Context c, String spName, String key) {
		SharedPreferences.Editor e = getLocalPrefs(c, spName).edit();
		e.remove(key);
		e.apply();
	}

	/**
	 * Each key and value is cast to String, so a non-String entry throws ClassCastException before
	 * commit and none of the batch is written. commit runs on the calling thread.
	 */
	public static void batchSyncImportStrings(Context c, String spName, Map map) {
		SharedPreferences.Editor e = getLocalPrefs(c, spName).edit();
		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			Object keyObject = it.next();
			String key = (String) keyObject;
			String value = (String) map.get(keyObject);
			e.putString(key, value);
		}

		e.commit();
	}

	/**
	 * Only Integer, String, Long, Float and Boolean values are copied. A Double or a String[]
	 * value, for example, is skipped without notice.
	 */
	public static void batchSyncImportObject(Context c, String spName, Bundle b) {
		SharedPreferences.Editor e = getLocalPrefs(c, spName).edit();
		Iterator it = b.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			Object object = b.get(key);
			if ((object instanceof Integer))
				e.putInt(key, ((Integer) object).intValue());
			else if ((object instanceof String))
				e.putString(key, (String) object);
			else if ((object instanceof Long))
				e.putLong(key, ((Long) object).longValue());
			else if ((object instanceof Float))
				e.putFloat(key, ((Float) object).floatValue());
			else if ((object instanceof Boolean)) {
				e.putBoolean(key, ((Boolean) object).booleanValue());
			}
		}
		// All accepted values land in a single synchronous write.
		e.commit();
	}

	public static void clear(Context c, String spName) {
		SharedPreferences.Editor e = getLocalPrefs(c, spName).edit();
		e.clear();
		e.apply();
	}

	/**
	 * Checks only this process's view of the file.
	 */
	public static boolean contains(Context c, String spName, String key) {
		return getLocalPrefs(c, spName).contains(key);
	}
}
