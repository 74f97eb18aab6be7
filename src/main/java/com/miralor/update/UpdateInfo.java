/*
 * Holds one app update offer: version, download URL and checksums, and the texts and images used
 * to present it. Instances come from an AppUpdateInfo or, through the long constructor, from
 * values UpdateInfoStore reads back; both paths convert action and text to LF line endings. Every
 * field is final except timestamp, and copy returns a shallow clone.
 */
package com.miralor.update;

import org.dorravio.library.AppUpdateInfo;

public class UpdateInfo implements Cloneable {

    public final String packageName;//(required) the app's package name
    public final String versionName;
    public final int versionCode;
    public final String title;
    public final int flags;
    public final String downloadMd5;
    public final String downloadUrl;
    public final String mergeMd5;
    public final String action;
    public final String imageUrl;
    public final String style;
    public final String text;
    public final String button;
    public final String notificationImageUrl;
    public final String notificationText;
    public final String notificationTitle;
    public final String appLabel;
    public final String appIcon;
    public final int downloadSize;
    /**
     * The only mutable field. It is set to the current time when built from AppUpdateInfo, or
     * passed in by the long constructor.
     */
    public long timestamp;


    /**
     * Parameter order differs from field order: mergeMd5 comes before downloadUrl, and
     * notificationImageUrl sits between imageUrl and style. Callers must match the parameter
     * positions, not the field layout.
     */
    public UpdateInfo(final String packageName,
                      final String versionName, final int versionCode, final String title,
                      final int flags, final String downloadMd5, final String mergeMd5,
                      final String downloadUrl, final String action, final String imageUrl,
                      final String notificationImageUrl,
                      final String style, final String text, final String notificationTitle,
                      final String notificationText, final String appLabel,
                      final String appIcon, final String button, final int downloadSize,
                      final long timestamp) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.title = title;
        this.flags = flags;
        this.downloadMd5 = downloadMd5;
        this.mergeMd5 = mergeMd5;
        this.downloadUrl = downloadUrl;
        this.action = normalizeNewlines(action);
        this.imageUrl = imageUrl;
        this.notificationImageUrl = notificationImageUrl;
        this.style = style;
        this.text = normalizeNewlines(text);
        this.notificationTitle = notificationTitle;
        this.notificationText = notificationText;
        this.appLabel = appLabel;
        this.appIcon = appIcon;
        this.button = button;
        this.downloadSize = downloadSize;
        this.timestamp = timestamp;
    }
    public UpdateInfo(final AppUpdateInfo data) {
        this.packageName = data.getPackageName();
        this.versionCode = data.getVersionCode();
        this.title = data.getTitle();
        this.flags = data.getFlags();
        this.downloadMd5 = data.getDownloadMd5();
        this.mergeMd5 = data.getMergeMd5();
        this.downloadUrl = data.getDownloadUrl();
        this.action = normalizeNewlines(data.getAction());
        this.versionName = data.getVersionName();
        this.imageUrl = data.getImageUrl();
        this.notificationImageUrl = data.getNotificationImageUrl();
        this.style = data.getStyle();
        this.text = normalizeNewlines(data.getText());
        this.notificationTitle = data.getNotificationTitle();
        this.notificationText = data.getNotificationText();
        this.appLabel = data.getAppLabel();
        this.appIcon = data.getAppIcon();
        this.button = data.getButton();
        this.downloadSize = data.getDownloadSize();
        // The timestamp comes from the clock at construction, not from data.
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Replaces each CRLF pair with LF, so "a\r\nb" becomes "a\nb". A lone CR is kept, null stays
     * null, and text without CRLF is returned as the same instance.
     */
    public static String normalizeNewlines(final String text) {
        if (text == null) return null;
        if (!text.contains("\r\n")) {
            return text;
        }
        return text.replaceAll("\r\n", "\n");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy so clone and copy give the same result. Because the class implements
        // Cloneable, super.clone does not throw CloneNotSupportedException here.
        return copy();
    }

    /**
     * Shallow copy through Object.clone.
     */
    public UpdateInfo copy() throws CloneNotSupportedException {
        return (UpdateInfo) super.clone();
    }

    @Override
    public String toString() {
        return "";
    }
}
