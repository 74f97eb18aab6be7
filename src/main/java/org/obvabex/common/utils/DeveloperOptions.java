/*
 * Reads two device states: whether the device draws power over USB, and whether the developer
 * setting that destroys activities on leave is on.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

public class DeveloperOptions {
	public static boolean isUsbPlugged(Context context) {
		boolean isUsbConnect = false;
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		try{
			// Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent
			// without subscribing; any failure leaves the result false.
			Intent batteryStatus = context.registerReceiver(null , ifilter);
			isUsbConnect = batteryStatus != null
					&& batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_USB;
		} catch (Exception e){

		}


		return isUsbConnect;
	}

	public static boolean alwaysFinishActivities(Context context) {
		// The setting is in Settings.Global from API 17 and in Settings.System before; a missing
		// value reads as 0, so false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return Settings.Global.getInt(context.getContentResolver(),
					Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1;
		} else {
			return Settings.System.getInt(context.getContentResolver(),
					Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) == 1;

		}
	}
}
