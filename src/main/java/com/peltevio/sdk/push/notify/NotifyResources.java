package com.peltevio.sdk.push.notify;

import android.app.NotificationChannel;

/**
 * 针对Android8.0新增通知渠道处理
 */
public class NotifyResources {


    /**
     * 通知渠道ID
     */
    public String channelID;

    /**
     * 通知小图标
     */
    public int smallIconResId;

    /**
     * 通知大图标
     */
    public int largeIconResId;

    /**
     * 通知渠道
     */
    public NotificationChannel notificationChannel;
}
