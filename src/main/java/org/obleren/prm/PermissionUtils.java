package org.obleren.prm;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.bridevo.sharedpref.SharedPref;
import org.obvabex.common.utils.ProcessUtil;

public class PermissionUtils {
    public static final String PREF = "prm";

    /**
     * State of a permission after its last request, as recorded by {@link #recordResults}: 0 when
     * it was denied and the rationale may be shown, 1 when it was denied for good, -1 when it is
     * granted or was never asked for. Read through the cross-process preferences, so every
     * process sees the same answer.
     */
    public static int shouldShowRequestPermissionRationable(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return -1;
        }
        return SharedPref.getInt(context, PREF, permission, -1);
    }

    public static void recordResults(Activity activity, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                SharedPref.remove(activity, PREF, permissions[i]);
            } else {
                SharedPref.setInt(activity, PREF, permissions[i],
                        activity.shouldShowRequestPermissionRationale(permissions[i]) ? 0 : 1);
            }
        }
    }

    /**
     * Calls the methods of target carrying the annotation with the given request code as value,
     * with arg when they take a parameter.
     */
    public static void callbackAnnotation(Object target, int requestCode,
                                          Class<? extends Annotation> annotationClass, Object arg) {
        if (target == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Annotation annotation = method.getAnnotation(annotationClass);
                if (annotation == null) {
                    continue;
                }
                try {
                    int value = (Integer) annotationClass.getMethod("value").invoke(annotation);
                    if (value != requestCode) {
                        continue;
                    }
                    method.setAccessible(true);
                    if (method.getParameterTypes().length == 1) {
                        method.invoke(target, arg);
                    } else {
                        method.invoke(target);
                    }
                } catch (Exception e) {
                    Log.e("PermissionUtils", "permission callback " + method, e);
                }
            }
        }
    }

    public static String getCurrentProcessName() {
        return ProcessUtil.getCurrentProcessName();
    }
}
