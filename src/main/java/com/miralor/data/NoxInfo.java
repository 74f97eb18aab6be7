/*
 * Joins one package's stored update data with its installed version and answers the questions the
 * update flow asks. These cover whether an update applies, which flag bits are set, what kind of
 * link the action is, and which install route applies. The fields are copied once in the
 * constructor and never change, so a new object is needed after the stored data or the installed
 * version changes.
 */
package com.miralor.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.miralor.update.UpdateInfo;
import com.miralor.update.UpdateInfoStore;

import nox.gp.InstallChannel;

/**
 * Live update data for one package: the stored {@link UpdateInfo} joined with the installed
 * version, plus the decoders of its flag bits and action link.
 */
public class NoxInfo {

    /** Flag bits of {@link #flags}; -1 as a whole means the update is disabled. */
    public static final int FLAG_NOTIFICATION = 0x1;
    /**
     * Each flag takes its own bit, so several can be combined: 0x41 asks for a notification and an
     * automatic download.
     */
    public static final int FLAG_DIALOG = 0x2;
    public static final int FLAG_FORCE_DIALOG = 0x4;
    public static final int FLAG_DIALOG_OUTSIDE = 0x8;
    public static final int FLAG_PREFER_GP = 0x10;
    public static final int FLAG_PLUGIN = 0x20;
    public static final int FLAG_AUTO_DOWNLOAD = 0x40;
    public static final int FLAG_MANUAL_DOWNLOAD = 0x80;
    public static final int FLAG_SYSTEM_DIALOG = 0x100;

    public final String package_name;
    public final String version_name;
    public final int version_code;
    public final String title;
    public final int flags;
    public final String download_md5;
    public final String merged_md5;
    public final String download_url;
    public final String action;
    public final String image_url;
    public final String notification_image_url;
    public final String style;
    public final String text;
    public final String notification_title;
    public final String notification_text;
    public final String label;
    public final String icon;
    public final String button;
    public final int download_size;
    public final long msgTimestamp;
    /** Same value as the stored "sig", so throttle keys change with the update data. */
    public final String signature;
    /** Installed version code, -1 when the package is not installed. */
    public final int installedVersionCode;

    /**
     * packageInfo may be null, and installedVersionCode then becomes -1.
     */
    public NoxInfo(UpdateInfo info, PackageInfo packageInfo) {
        package_name = info.packageName;
        version_name = info.versionName;
        version_code = info.versionCode;
        title = info.title;
        flags = info.flags;
        download_md5 = info.downloadMd5;
        merged_md5 = info.mergeMd5;
        download_url = info.downloadUrl;
        action = info.action;
        image_url = info.imageUrl;
        notification_image_url = info.notificationImageUrl;
        style = info.style;
        text = info.text;
        notification_title = info.notificationTitle;
        notification_text = info.notificationText;
        label = info.appLabel;
        icon = info.appIcon;
        button = info.button;
        download_size = info.downloadSize;
        msgTimestamp = info.timestamp;
        signature = UpdateInfoStore.computeSignature(info);
        // A package that is not installed gets -1, so any offered version code of 0 or more counts
        // as newer.
        installedVersionCode = packageInfo != null ? packageInfo.versionCode : -1;
    }

    public boolean canUpdate() {
        // A disabled update (-1) never applies. Otherwise the offered code must be strictly
        // greater, so offered 42 over installed 41 is true and 42 over 42 is false.
        return flags != -1 && version_code > installedVersionCode;
    }

    private boolean hasFlag(int flag) {
        // The -1 check is needed because -1 has every bit set, so without it each flag would test
        // true on a disabled update.
        return flags != -1 && (flags & flag) != 0;
    }

    public boolean hasDeepLink() {
        return !TextUtils.isEmpty(action);
    }

    public boolean isMarketDeepLink() {
        return hasDeepLink() && action.startsWith("market://");
    }

    public boolean isGPDeepLink() {
        // A Play web link is a Play deep link but not a market deep link, so isGWebViewLink is
        // also true for it.
        return hasDeepLink() && (action.startsWith("market://details")
                || action.startsWith("https://play.google.com/")
                || action.startsWith("http://play.google.com/"));
    }

    public boolean isGWebViewLink() {
        return hasDeepLink() && !isMarketDeepLink();
    }

    public String getGWebViewUri() {
        return action;
    }

    public String getGooglePlayMarketUri() {
        if (isMarketDeepLink()) {
            return action;
        }
        return "market://details?id=" + package_name;
    }

    /**
     * 1: Play deep link, 2: update through Play, 3: other deep link, 0: APK install.
     */
    public int getInstallType(Context context) {
        // The checks run in order, so a Play deep link returns 1 before the Play update check is
        // asked at all.
        if (isGPDeepLink()) {
            return 1;
        }
        if (InstallChannel.canUpdateViaGp(context, this)) {
            return 2;
        }
        // An action that is not a Play link gives 3, and an empty action falls through to 0.
        return hasDeepLink() ? 3 : 0;
    }

    public boolean shouldNotifyByNotification() {
        return hasFlag(FLAG_NOTIFICATION);
    }

    public boolean shouldNotifyByDialog() {
        return hasFlag(FLAG_DIALOG);
    }

    public boolean shouldShowForceDialog() {
        return hasFlag(FLAG_FORCE_DIALOG);
    }

    public boolean shouldPopDialogOutside() {
        return hasFlag(FLAG_DIALOG_OUTSIDE);
    }

    public boolean preferUpdateThroughGP() {
        return hasFlag(FLAG_PREFER_GP);
    }

    public boolean isPluginUpdate() {
        return hasFlag(FLAG_PLUGIN);
    }

    public boolean shouldDownloadNow() {
        return hasFlag(FLAG_AUTO_DOWNLOAD);
    }

    public boolean shouldManualDownload() {
        return hasFlag(FLAG_MANUAL_DOWNLOAD);
    }

    public boolean shouldUseDefaultSystemStyleDialog() {
        return hasFlag(FLAG_SYSTEM_DIALOG);
    }
}
