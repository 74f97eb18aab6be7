/*
 * Cleans up after an update finishes installing. register hooks a receiver for package-added and
 * package-replaced broadcasts once per process. onReceive looks up the stored update for the
 * package and only acts when the installed version code has reached the stored one. It then
 * removes the downloaded APK, the notifications and the stored update, and sends an
 * ACTION_APP_UPDATED broadcast to the app carrying the package name.
 */
package nox.update;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.miralor.NoxConfig;
import com.miralor.data.NoxInfo;
import com.miralor.data.NoxInfoRepository;
import com.miralor.update.UpdateInfo;
import com.miralor.update.UpdateInfoStore;

import nox.install2.ApkFileHelper;
import nox.notification.NotificationHelper2;

import org.obvabex.common.utils.PackageInfoUtil;

/**
 * Once a package with update data is installed at (or above) the update's version, its APK,
 * notification and data are dropped and {@link NoxConfig#ACTION_APP_UPDATED} is sent.
 */
public class PackageAddedReceiver extends BroadcastReceiver {
    /**
     * Set by register under the class lock so that repeated calls add no second receiver.
     */
    public static boolean registered;

    public static synchronized void register(Application app) {
        if (registered) {
            return;
        }
        registered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry the package as a package: URI; without a data scheme the filter
        // would match none of them.
        filter.addDataScheme("package");
        ContextCompat.registerReceiver(app, new PackageAddedReceiver(), filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        String pkg = data.getSchemeSpecificPart();
        Pair<NoxInfo, UpdateInfo> pair = NoxInfoRepository.query(appContext, pkg);
        // Nothing is done for a package with no stored update, or while the installed version is
        // still below the target. For example, installed 41 against update 42 returns here.
        if (pair == null || PackageInfoUtil.getVersionCode(appContext, pkg) < pair.second.versionCode) {
            return;
        }
        ApkFileHelper.deleteApk(appContext, pair.first);
        NotificationHelper2.cancelAll(appContext, pair.first);
        UpdateInfoStore.clear(appContext, pkg);
        Intent updated = new Intent(NoxConfig.ACTION_APP_UPDATED);
        updated.setPackage(appContext.getPackageName());
        updated.putExtra(NoxConfig.EXTRA_UPDATE_PKG_NAME, pkg);
        appContext.sendBroadcast(updated);
    }
}
