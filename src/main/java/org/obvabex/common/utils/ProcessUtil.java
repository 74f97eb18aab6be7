package org.obvabex.common.utils;

import android.app.Application;

/**
 * Name of the process this code runs in.
 */
public class ProcessUtil {

    private static String processName;

    public static String getCurrentProcessName() {
        if (processName == null) {
            processName = Application.getProcessName();
        }
        return processName;
    }
}
