/*
 * Base for update strategies: it decides how an update is delivered and leaves the display to
 * subclasses through presentUpdate. onUpdate hands every update to needsUpdate, which by default
 * goes straight to isDownloadAllowed. That method picks one of three routes. The official URL is
 * used when a Play update is possible, the install is a China non-Play one, and an official URL is
 * configured. The Play store or a deep link is used when a Play update is possible otherwise, and
 * a direct install is used when it is not. On the last two routes, a non-Play deep link in the
 * info replaces both the notification intent and the click action with deep-link handling.
 */
package com.miralor.core;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import com.miralor.INoxAction;
import com.miralor.NoxUpdateAction;
import com.miralor.data.NoxInfo;

import nox.action.OpenUrlAction;
import nox.gp.GpInstallAction;
import nox.gp.InstallChannel;
import nox.install.InstallAction;
import nox.update.NotificationIntents;

/**
 * 更新策略基类，实现更新应该怎么做这样一个理论。
 */
@SuppressLint("LongLogTag")
public abstract class BaseUpdateAction extends NoxUpdateAction {

    /**
     * The returned action passes the info to NoxCore's deep-link handler and always reports
     * success.
     */
    public static INoxAction<Context> deepLinkAction(final NoxInfo noxInfo) {
        return new INoxAction<Context>() {
            @Override
            public boolean call(Context anchor) {
                NoxCore.getInstance().handleDeepLink(anchor, noxInfo);
                return true;
            }
        };
    }

    /**
     * Returns a only when the info has a deep link that is not a Play deep link; a Play deep link
     * or no deep link returns b. Java evaluates both arguments before this runs, so callers build
     * both candidates.
     */
    public static <T> T chooseByDeepLink(T a, T b, NoxInfo noxInfo) {
        return noxInfo.hasDeepLink() && !noxInfo.isGPDeepLink()
                ? a
                : b;
    }

    public BaseUpdateAction(Context context, String source) {
        super(context, source);
    }

    @Override
    public boolean canUpdate(NoxInfo updateInfo) {
        return super.canUpdate(updateInfo);
    }

    /**
     * Final, so every subclass enters through needsUpdate; subclasses that need to defer or gate
     * the flow override needsUpdate instead.
     */
    @Override
    public final void onUpdate(NoxInfo updateInfo) {
        int installType = updateInfo.getInstallType(context);
        boolean isGpInstall = installType == 2
                || installType == 1;
        if (isGpInstall) {
            needsUpdate(updateInfo);
        } else {
            needsUpdate(updateInfo);
        }
    }

    /**
     * Default behaviour with no gating: route at once.
     */
    public void needsUpdate(NoxInfo updateInfo) {
        isDownloadAllowed(context, updateInfo);
    }

    public abstract void presentUpdate(Context context, NoxInfo noxInfo,
                                       PendingIntent clickIntent, INoxAction<Context> onClick);

    public void isDownloadAllowed(Context context, NoxInfo noxInfo) {
        boolean canUpdateByGP = InstallChannel.canUpdateViaGp(context, noxInfo);
        boolean isChinaInstall = InstallChannel.isChinaNonPlayInstall(context);
        if (canUpdateByGP) {
            String officialUrl = NoxCore.getInstance().getConfig().getOfficialUrl();
            // An empty official URL, or any install outside the China non-Play channel, falls back
            // to the Play or deep-link route.
            if (TextUtils.isEmpty(officialUrl) || !isChinaInstall) {
                launchDeepLinkAction(context, noxInfo);
            } else {
                scheduleRetry(context, noxInfo);
            }
        } else {
            launchDownloadAction(context, noxInfo);
        }
    }

    /**
     * Builds a notification intent aimed at the official site and pairs it with an OpenUrlAction
     * for the URL read again from config.
     */
    private void scheduleRetry(Context context, NoxInfo noxInfo) {
       final PendingIntent clickIntent = NotificationIntents.createOfficialIntent(context, noxInfo,
                getShowId(), getSource());
        String officialUrl = NoxCore.getInstance().getConfig().getOfficialUrl();
        presentUpdate(context, noxInfo, clickIntent, new OpenUrlAction(officialUrl, noxInfo, getSource()));
    }

    private void launchDeepLinkAction(Context context, NoxInfo updateInfo) {
        // The intent and the click action are chosen by the same deep-link rule, so a notification
        // tap and a dialog click lead to the same place.
        PendingIntent notificationIntent = chooseByDeepLink(
                NotificationIntents.createDeepLinkIntent(context, updateInfo, getShowId(), getSource()),
                NotificationIntents.createGpIntent(context, updateInfo, getShowId(), getSource()),
                updateInfo
        );

        presentUpdate(context, updateInfo, notificationIntent,
                chooseByDeepLink(deepLinkAction(updateInfo), new GpInstallAction(updateInfo, getSource()), updateInfo));
    }

    private void launchDownloadAction(Context context, NoxInfo noxInfo) {
        PendingIntent notificationIntent = chooseByDeepLink(
                NotificationIntents.createDeepLinkIntent(context, noxInfo, getShowId(), getSource()),
                NotificationIntents.createInstallIntent(context, noxInfo, getShowId(), getSource()),
                noxInfo
        );
        // The click action is an InstallAction built with false and the current source, unless a
        // non-Play deep link takes precedence.
        presentUpdate(context, noxInfo,
                notificationIntent,
                chooseByDeepLink(
                        deepLinkAction(noxInfo),
                        new InstallAction(noxInfo, false, getSource()), noxInfo
                ));
    }

}
