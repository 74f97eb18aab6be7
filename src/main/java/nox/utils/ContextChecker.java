package nox.utils;

import android.app.Activity;
import android.content.Context;

public class ContextChecker {

    /**
     * False for null and for a finishing or destroyed activity.
     */
    public static boolean isAlive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
