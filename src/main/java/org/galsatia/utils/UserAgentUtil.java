/*
 * Builds a user-agent string from the OS release, the default locale, the device model and the
 * build ID. It then adds the package-name CRC32 and a random long, and strips non-printable
 * characters.
 */
package org.galsatia.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.os.LocaleListCompat;

import java.util.Random;
import java.util.zip.CRC32;

public class UserAgentUtil {

    public static Random random = new Random(System.currentTimeMillis());

    public static String buildUserAgent(Context context) {
        String release = Build.VERSION.RELEASE;
        StringBuilder ua = new StringBuilder();
        // An empty release falls back to "1.0".
        ua.append("Android").append(' ').append(!TextUtils.isEmpty(release) ? release : "1.0")
                .append("; ").append(LocaleListCompat.getDefault().get(0).toString()).append("; ");
        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            ua.append(model);
        }
        ua.append(" Build/").append(Build.ID);
        // CRC of the package name followed by a random number
        String packageName = context.getPackageName();
        CRC32 crc32 = new CRC32();
        crc32.update(packageName.getBytes());
        // Both numbers follow the build ID with no separator between them, and the random long can
        // be negative.
        ua.append(crc32.getValue()).append(random.nextLong());
        return filterPrintable(ua.toString());
    }


    public static String filterPrintable(String str) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            // Keeps only printable ASCII from space to tilde, so any other character, such as a
            // non-ASCII letter, is dropped.
            if (ch >= 0x20 && ch <= 0x7E) {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

}
