package org.obvabex.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * get battery level
 */
public class BatteryUtil {

	/**
	 * Reads the battery level from the sticky battery broadcast obtained by
	 * registerReceiver with a null receiver.
	 * 
	 */
	public static int getBatteryLevel(Context context) {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		try {
			Intent batteryStatus = context
					.registerReceiver(null, ifilter);
			if (batteryStatus != null) {
				int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				if (scale != 0) {
					return Math.round(level * 1.0f / scale * 100);
				}
				return level;
			}
		} catch (Exception e) {
			
		}
		return 0;
	}
}
