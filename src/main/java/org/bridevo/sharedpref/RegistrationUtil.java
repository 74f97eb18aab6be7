/*
 * Keeps an older static API for registration data and delegates every call to MetaInfFileUtil or
 * RegistrationHelper, returning the result unchanged. No method here adds caching or checks, so
 * any handling of empty or missing values comes from those helpers.
 */
package org.bridevo.sharedpref;

import android.content.Context;

import java.util.List;

import org.obvabex.common.impl.MetaInfFileUtil;
import org.obvabex.common.impl.RegistrationHelper;

@Deprecated
public class RegistrationUtil {
	public static final String PREF_REGISTRATION = "rg";
	public static final String SP_KEY_CLIENT_ID = "cl";
	public static final String SP_KEY_CHANNEL_ID = "ch";
	public static final String SP_KEY_REFERRER = "gp";
	public static final String SP_KEY_TOKEN = "tk";
	public static final String SP_KEY_TAGS = "tg";

	public static String getMetaInfFileValue(String fileName, String key) {
		return MetaInfFileUtil.getMetaInfFileValue(fileName, key);
	}

	public static String getMetaInfPidFileValue(Context ctx) {
		return MetaInfFileUtil.getMetaInfPidFileValue(ctx);
	}

	public static String getDefaultChannelId(Context ctx) {
		return MetaInfFileUtil.getDefaultChannelId(ctx);
	}

	public static String getChannelId(Context ctx) {
		return RegistrationHelper.getChannelId();
	}

	/**
	 * The lock is the RegistrationUtil class object, so concurrent calls through this method run
	 * one at a time. The other setters here take no lock.
	 */
	public static synchronized void setChannelId(Context context, String channelId) {
		RegistrationHelper.setChannelId(channelId);
	}

	public static final String getClientId(Context ctx) {
		return RegistrationHelper.getClientId();
	}

	public static final void setClientId(Context ctx, String clientId) {
		RegistrationHelper.setClientId(clientId);
	}

	public static boolean registered(Context ctx) {
		return RegistrationHelper.registered();
	}

	/**
	 * Returns RegistrationHelper's first referrer value.
	 */
	public static final String getGooglePlayReferrer(Context ctx) {
		return RegistrationHelper.getFirstReferrer();
	}

	public static final void setToken(Context ctx, String token) {
		RegistrationHelper.saveToken(token);
	}

	public static final String getToken(Context ctx) {
		return RegistrationHelper.getToken();
	}

	public static List<String> getTags(Context ctx) {
		return RegistrationHelper.getTags();
	}

	public static List<String> getFirstSourceTags(Context ctx) {
		// Returns the tags RegistrationHelper records for the first install, not the current tags.
		return RegistrationHelper.getFirstInstallTags();
	}
}
