/*
 * Opens a SharedPreferences file by name in private, multi-process mode, using the application
 * context when there is one and the given context otherwise.
 */
package org.bridevo.sharedpref;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public final class MultiProcessPrefs {

	@SuppressLint("WrongConstant")
	public static final SharedPreferences getMultiProcessPrefs(Context c, String prefName) {
		Context cx = c.getApplicationContext();
		if (cx == null) {
			cx = c;
		}
		return cx.getSharedPreferences(prefName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
	}
}
