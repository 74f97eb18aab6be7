/*
 * Static helpers around the downloaded update APK. DownloadManager maps a package name to its
 * file. startDownload avoids a second download while NeptuneDownloader still reports one running.
 * The archive helpers read the signature hash and the version code from an APK file on disk.
 */
package nox.install2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.Nullable;

import com.miralor.core.NoxCore;
import com.miralor.data.NoxInfo;
import com.miralor.update.DownloadManager;
import com.miralor.update.NeptuneDownloader;
import com.miralor.update.UpdateInfoStore;

import java.io.File;

import org.bridevo.sharedpref.SharedPref;
import org.obvabex.common.utils.PackageInfoUtil;

public class ApkFileHelper {

    @Nullable
    public static File getApkFile(Context appContext, NoxInfo info) {
        return getApkFileByPackage(appContext, info.package_name);
    }

    public static File getApkFileByPackage(Context appContext, String appId) {
        DownloadManager dm = DownloadManager.getInstance(appContext);
        return dm.getDownloadFile(appId);
    }

    public static boolean startDownload(Context appContext, NoxInfo info) {
        // check NeptuneDownloader downloading
        NeptuneDownloader downloader  = NoxCore.getInstance().getConfig().getDownloader();
        if (downloader != null) {
            // check downloading or not from NeptuneDownloader
            long downloadId = SharedPref.getLong(appContext, UpdateInfoStore.getSharedPrefName(info.package_name), "id", -1);
            if (downloadId >= 0) {
                int status = downloader.queryDownloadStatus(appContext, downloadId);
                // Returning false keeps a second download of the same package from starting while
                // the first is still running.
                if (downloader.isDownloading(status)) {
                    // downloading
                    return false;
                }
            }
        }

        DownloadManager dm = DownloadManager.getInstance(appContext);
        return dm.startDownload(info.package_name, getApkFile(appContext, info), false);
    }

    public static void deleteApk(Context appContext, NoxInfo info) {
        File apkFile = getApkFile(appContext, info);
        if (null != apkFile) {
            apkFile.delete();
        }
    }

    public static String getSignature(Context context, String packageName) {
        return PackageInfoUtil.getPackageSignature(context, packageName);
    }

    public static String getArchiveSigHash(Context context, String path) {
        String sigHash = null;
        PackageInfo info = null;
        try {
            // Any failure while parsing the archive is swallowed, so a missing or corrupt file
            // gives a null hash instead of an exception.
            info = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        } catch (Exception e) {

        }
        if (info != null) {
            sigHash = PackageInfoUtil.getSigHash(info.signatures);
        }
        return sigHash;
    }

    public static int getArchiveVersionCode(Context context, String path) {
        final PackageInfo info;
        info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        // -1 tells callers the file could not be read as a package; unlike getArchiveSigHash,
        // exceptions from getPackageArchiveInfo are not caught here.
        if (info == null) {
            return -1;
        } else {
            return info.versionCode;
        }
    }

}
