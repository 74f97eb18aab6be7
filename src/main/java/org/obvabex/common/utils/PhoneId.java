/*
 * Gathers device identifiers: the Android id, the CPU serial from /proc/cpuinfo and the OpenGL ES
 * version. Each one falls back to an empty string when unavailable.
 */
package org.obvabex.common.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

public class PhoneId {

    public static String getAndroidId(Context context) {
        return HardwareIdUtil.getAndroidId(context);
    }

    /** The "Serial" line of /proc/cpuinfo, or "" where the kernel shows none. */
    public static String getCPUSerial() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only the first line starting with "Serial" is used, and the text after its colon
                // is trimmed: "Serial : abc" gives "abc".
                if (line.startsWith("Serial")) {
                    int colon = line.indexOf(':');
                    // A Serial line without a colon gives an empty string.
                    return colon < 0 ? "" : line.substring(colon + 1).trim();
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no Serial line exists or reading fails.
        return "";
    }

    /** The device's OpenGL ES version, e.g. "3.2". */
    public static String getGlEsVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager the result is an empty string.
        return am == null ? "" : am.getDeviceConfigurationInfo().getGlEsVersion();
    }
}
