/*
 * Static wrappers that send service binding, starting, stopping, system-service lookup and
 * activity launches through the application context instead of the context passed in. Anything
 * bound here must be unbound through unbindService so both calls use that same context.
 */
package org.obvabex.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Service helper
 */
public class ContextHelper {

    // To use application context
    public static boolean bindService(Context context, Class<?> cls,
            String action, ServiceConnection conn, int flags) {
        // Builds an intent explicit to cls with the given action. The result is the framework's
        // own bindService answer, which is false when the service cannot be found or bound.
        Intent service = new Intent(context, cls).setAction(action);
        if (context.getApplicationContext().bindService(service, conn, flags)) {
            return true;
        }
        return false;
    }

    public static void unbindService(Context context, ServiceConnection conn) {
        try {
            // Unbinding a connection that is not bound throws IllegalArgumentException, and this
            // call swallows it.
            context.getApplicationContext().unbindService(conn);
        } catch (Exception e) {
            // avoid abnormal exit
        }
    }

    public static void startService(Context context, Intent intent) {
        context.getApplicationContext().startService(intent);
    }

    public static void stopService(Context context, Intent intent) {
        context.getApplicationContext().stopService(intent);
    }

    public static Object getSystemService(Context con, String servicName) {
        return con.getApplicationContext().getSystemService(servicName);
    }

    public static boolean startActivity(Context context, Intent intent) {
        try {
            // An application context can start an activity only when the intent carries
            // FLAG_ACTIVITY_NEW_TASK. Without it the framework throws and this method returns
            // false.
            context.getApplicationContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean startActivity(Context context, Intent intent,
            boolean useNewTask) {
        if (useNewTask) {
            // Adds the flag to the caller's own intent object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return startActivity(context, intent);
    }
}
