/*
 * Returns three 0/1 environment flags in a fixed order: debugger connected, app built debuggable,
 * and whether a su file exists at any of the listed paths.
 */
package solsatec.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import java.io.File;

public class OdinApi {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

    /**
     * Environment flags of the running app: debugger attached, app debuggable, su binary present.
     */
    public static int[] getEnvInfo(Context context) {
        int su = 0;
        // The loop stops at the first path that exists; su stays 0 when none of the paths exist.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                su = 1;
                break;
            }
        }
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return new int[]{Debug.isDebuggerConnected() ? 1 : 0, debuggable ? 1 : 0, su};
    }
}
