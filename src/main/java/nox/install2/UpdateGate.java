/*
 * Gives fixed answers for update gating: shouldShow always returns true, isSuppressed always
 * false.
 */
package nox.install2;

import android.content.Context;

public class UpdateGate {
    public interface Callback {}

    public static boolean shouldShow(final Context appContext, String pkgName, String title,
                                     final Callback callback) {
        return true;
    }

    public static boolean isSuppressed(String pkg) {
        return false;
    }
}
