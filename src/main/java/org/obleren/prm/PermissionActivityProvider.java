package org.obleren.prm;

import android.app.Activity;

/**
 * The activity that asks the user for the permissions.
 */
public class PermissionActivityProvider {
    public static Class<? extends Activity> activityClass = PermissionActivity.class;

    public static Class<? extends Activity> getActivityClass() {
        return activityClass;
    }
}
