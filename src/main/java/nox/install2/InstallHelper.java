/*
 * Starts installing a downloaded update APK. When the file exists, it either shows the guide (if
 * checking is on and one is needed) or hands the file to the package installer and shows the
 * install toast.
 */
package nox.install2;

import android.content.Context;

import com.miralor.data.NoxInfo;

import java.io.File;

import nox.guide.GuideLauncher;
import nox.toast.ToastHelper;

import org.obvabex.common.utils.PackageInfoUtil;

public class InstallHelper {

    public static boolean install(Context appContext, NoxInfo info) {
        return installChecked(appContext, info, true);
    }

    public static boolean installChecked(Context appContext, NoxInfo info, boolean check) {
        File apkFile = ApkFileHelper.getApkFile(appContext, info);
        // A missing file also returns false, so the result alone does not tell this case apart
        // from the guide case.
        if (apkFile != null && apkFile.exists()) {
            // show the guide first when it is required
            if (check && GuideLauncher.needsGuide(appContext)) {
                GuideLauncher.showGuide(appContext, info);
                // false: nothing was installed, and the guide is shown instead.
                return false;

            } else {
                PackageInfoUtil.installAPK(appContext, apkFile);
                ToastHelper.showNormalInstallToast(appContext.getApplicationContext(), info);
                return true;
            }

        } else {
            return false;
        }
    }

}
