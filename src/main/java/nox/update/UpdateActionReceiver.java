/*
 * Carries out the update route chosen in the notification. It reads back the extras written by
 * NotificationIntents and looks up the stored NoxInfo. It then runs the install, Play, deep-link
 * or official-site action for the type, tells the optional INoxReporter, and logs one click event
 * with the outcome. Registration happens once per process through the registered flag, using the
 * action string from NotificationIntents.getAction.
 */
package nox.update;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.miralor.INoxReporter;
import com.miralor.core.NoxCore;
import com.miralor.data.NoxInfo;
import com.miralor.data.NoxInfoRepository;
import com.miralor.update.UpdateInfo;
import com.miralor.update.UpdateInfoStore;

import nox.action.OpenUrlAction;
import nox.gp.GpInstallAction;
import nox.install.InstallAction;
import nox.install2.EventBundles;
import nox.install2.EventLogger2;

/**
 * Runs the action behind a click on (or the removal of) the update notification.
 */
public class UpdateActionReceiver extends BroadcastReceiver {
    public static boolean registered;

    public static synchronized void register(Application app) {
        if (registered) {
            return;
        }
        registered = true;
        // The receiver is not exported, so only broadcasts from this app reach it, which matches
        // the package-limited intents that NotificationIntents builds.
        ContextCompat.registerReceiver(app, new UpdateActionReceiver(),
                new IntentFilter(NotificationIntents.getAction(app)), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        String type = intent.getStringExtra(NotificationIntents.EXTRA_TYPE);
        String pkg = intent.getStringExtra(NotificationIntents.EXTRA_PKG);
        long showId = intent.getLongExtra(NotificationIntents.EXTRA_SHOW_ID, 0L);
        String source = intent.getStringExtra(NotificationIntents.EXTRA_SOURCE);
        // A missing type or package, or a Nox core with no config yet, ends the broadcast without
        // logging anything.
        if (type == null || pkg == null || NoxCore.getInstance().getConfig() == null) {
            return;
        }
        Pair<NoxInfo, UpdateInfo> pair = NoxInfoRepository.query(appContext, pkg);
        if (pair == null) {
            return;
        }
        NoxInfo info = pair.first;
        INoxReporter reporter = NoxCore.getInstance().getConfig().getNoxReporter();
        // success stays true for the cancel type and for any unknown type, since no action runs
        // for them.
        boolean success = true;
        switch (type) {
            case NotificationIntents.TYPE_INSTALL:
                if (reporter != null) {
                    reporter.onApkNotificationInstall();
                }
                // The install time goes into UpdateInfoStore before InstallAction runs, so it is
                // stored even if the install then fails.
                UpdateInfoStore.setInstallTime(appContext, pkg);
                success = new InstallAction(info, false, source).install(appContext);
                break;
            case NotificationIntents.TYPE_GP:
                if (reporter != null) {
                    reporter.onGpNotificationInstall();
                }
                success = new GpInstallAction(info, source).install(appContext);
                break;
            case NotificationIntents.TYPE_DEEP_LINK:
                if (reporter != null) {
                    reporter.onDeepLinkInstallActionExecute();
                }
                success = NoxCore.getInstance().handleDeepLink(appContext, info);
                break;
            case NotificationIntents.TYPE_OFFICIAL:
                success = new OpenUrlAction(NoxCore.getInstance().getConfig().getOfficialUrl(), info, source)
                        .open(appContext);
                break;
            default:
                break;
        }
        // A cancel is logged with target "cancel"; every other type, including an unknown one, is
        // logged as "install".
        String target = NotificationIntents.TYPE_CANCEL.equals(type) ? "cancel" : "install";
        // The event holds the notification's show id and source, plus the update's action, version
        // code, package and install type; success is logged as 1 or 0.
        EventLogger2.logEvent(67305333,
                EventBundles.clickBundle(showId, source, type, "notify", target, success ? 1 : 0,
                        info.action, info.version_code, info.package_name, info.getInstallType(appContext)),
                true);
    }
}
