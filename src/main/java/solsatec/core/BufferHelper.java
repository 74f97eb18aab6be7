/*
 * Static helpers that read device facts (permission grants, battery state, global settings,
 * emulator hints, the build serial) and turn them into values ready for a FlatBuffers table:
 * string offsets and 0/1 byte flags.
 */
package solsatec.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import com.google.flatbuffers.FlatBufferBuilder;

public class BufferHelper {

    /**
     * Both flags are computed once, when the class loads, from the running SDK level. They are
     * public and not final, so other code can overwrite them.
     */
    public static boolean useCamera2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public static boolean hasStringType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;

    /**
     * Returns 0 (field absent) for a null string.
     */
    public static int createString(FlatBufferBuilder builder, String s) {
        return s == null ? 0 : builder.createString(s);
    }

    public static boolean hasPermission(Context context, String permission) {
        // Checks the calling process's own pid and uid, so the result is whether this app itself
        // holds the permission.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isCharging(Context context) {
        // Passing a null receiver only reads the last sticky battery broadcast and registers
        // nothing. A null result means no such broadcast is available, which counts as not
        // charging.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        // A missing extra reads as -1, which matches neither status and gives false. A full
        // battery counts as charging.
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public static boolean isAdbEnabled(Context context) {
        // A missing setting reads as 0, which means off.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
    }

    public static boolean isDeveloperMode(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }

    public static boolean isEmulator(Context context) {
        // A single match is enough; for example, a FINGERPRINT that starts with "generic" makes
        // the result true whatever the other fields say.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.contains("sdk");
    }

    @SuppressWarnings("deprecation")
    public static String getBuildSerial() {
        // Substitutes Build.UNKNOWN for a null serial, so the result is never null.
        return Build.SERIAL == null ? Build.UNKNOWN : Build.SERIAL;
    }

    public static byte toFlag(boolean b) {
        // Maps true to 1 and false to 0, the form the tables' byte flag fields take.
        return (byte) (b ? 1 : 0);
    }
}
