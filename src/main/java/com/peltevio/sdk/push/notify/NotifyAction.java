/*
 * Plain holder for the icon, title and PendingIntent of one action button.
 */
package com.peltevio.sdk.push.notify;

import android.app.PendingIntent;

/**
 * One notification action button.
 */
public class NotifyAction {
	public int icon;
	public CharSequence title;
	public PendingIntent actionIntent;
}
