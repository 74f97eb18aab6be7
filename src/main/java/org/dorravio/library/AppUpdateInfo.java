/*
 * Copies nineteen values out of a PluginInfo at construction and exposes each through a getter.
 * Later changes to that PluginInfo are therefore not seen here. Most fields are read from a
 * PluginInfo getter with a different name, and the constructor is the only place that links the
 * two sets of names.
 */
package org.dorravio.library;

import org.dorravio.library.cache.model.PluginInfo;

/**
 * One app update offer, read from a stored PluginInfo row.
 */
public class AppUpdateInfo {
    private final String packageName;
    private final String versionName;
    private final int versionCode;
    private final String title;
    private final int flags;
    private final String downloadMd5;
    private final String mergeMd5;
    private final String downloadUrl;
    private final String action;
    private final String imageUrl;
    private final String notificationImageUrl;
    private final String style;
    private final String text;
    private final String notificationTitle;
    private final String notificationText;
    private final String appLabel;
    private final String appIcon;
    private final String button;
    private final int downloadSize;

    /**
     * info must be non-null, since every getter is called on it at once; each getter is called
     * exactly once, here.
     */
    public AppUpdateInfo(PluginInfo info) {
        this.packageName = info.getPackageName();
        this.versionName = info.getVersionName();
        this.versionCode = info.getVersionCode();
        this.title = info.getTitle();
        this.flags = info.getFlags();
        this.downloadMd5 = info.getDownloadMd5();
        // mergeMd5 is read from getMd5, while downloadMd5 comes from the separate getDownloadMd5.
        this.mergeMd5 = info.getMd5();
        this.downloadUrl = info.getDownloadUrl();
        // action is read from getSignature, and imageUrl from getIconUrl.
        this.action = info.getSignature();
        this.imageUrl = info.getIconUrl();
        // The notification image, title and text come from getNightIconUrl, getNightTitle and
        // getNightSubtitle.
        this.notificationImageUrl = info.getNightIconUrl();
        // style is read from getCategory, and text from getBrief.
        this.style = info.getCategory();
        this.text = info.getBrief();
        this.notificationTitle = info.getNightTitle();
        this.notificationText = info.getNightSubtitle();
        // appLabel, appIcon and button are read from getTitleAlt, getActionIcon and
        // getActionLabel.
        this.appLabel = info.getTitleAlt();
        this.appIcon = info.getActionIcon();
        this.button = info.getActionLabel();
        this.downloadSize = info.getDownloadSize();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getTitle() {
        return title;
    }

    public int getFlags() {
        return flags;
    }

    public String getDownloadMd5() {
        return downloadMd5;
    }

    public String getMergeMd5() {
        return mergeMd5;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getAction() {
        return action;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNotificationImageUrl() {
        return notificationImageUrl;
    }

    public String getStyle() {
        return style;
    }

    public String getText() {
        return text;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getButton() {
        return button;
    }

    public int getDownloadSize() {
        return downloadSize;
    }
}
