/*
 * Keeps an older static API working by forwarding reads and writes to ObvabexPref and
 * RegistrationHelper. Channel ID and Play referrer can now only be read through
 * RegistrationHelper, so their save methods throw RuntimeException on every call. The other
 * methods pass their values straight through.
 */
package org.obvabex.common.utils;

import android.content.Context;

import org.obvabex.common.impl.RegistrationHelper;

@Deprecated
public class ApkRegisterUtils {

	public static final int INVALID_UI_VERSION = -1;
	public static final String CHANNEL_DIVIDER = "zzzchannelzzz=";

	@Deprecated
	public static final void saveChannelId(Context context, String channelId) {
		// Throws unconditionally, so any remaining caller fails unless it catches
		// RuntimeException.
		throw new RuntimeException("Call not allowed");
	}

	@Deprecated
	public static String getChannelId(Context context) {
		return RegistrationHelper.getChannelId();
	}

	@Deprecated
	public static void saveUiVersion(Context context, int version) {
		ObvabexPref.saveUiVersion(context, version);
	}

	@Deprecated
	public static int getUiVersion(Context context) {
		return ObvabexPref.getUiVersion(context);
	}

	@Deprecated
	public static final void saveFacebookReferrerData(Context context,
			String data) {
		ObvabexPref.saveFacebookReferrerData(context, data);
	}

	@Deprecated
	public static final String getFacebookReferrerData(Context context) {
		return ObvabexPref.getFacebookReferrerData(context);
	}

	@Deprecated
	public static final void saveGooglePlayReferrerData(Context context,
			String data) {
		throw new RuntimeException("Call not allowed");
	}

	@Deprecated
	public static final String getGooglePlayReferrerData(Context context) {
		return RegistrationHelper.getFirstReferrer();
	}

	@Deprecated
	public static final void saveClientId(Context context, String clientId) {
		ObvabexPref.saveTLVClientId(context, clientId);
	}

	/**
	 * Unlike its neighbours it is not deprecated, and it passes its second argument to
	 * ObvabexPref.getTLVClientId unchanged.
	 */
	public static final String getClientId(Context context, String clientId) {
		return ObvabexPref.getTLVClientId(context, clientId);
	}

	@Deprecated
	public static boolean shouldRegister(Context context) {
		return ObvabexPref.shouldTLVRegister(context);
	}

}
