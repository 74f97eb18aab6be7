/*
 * Sets up the shared consent core with details of the host app, and applies the user's choice on
 * personalised ads. init keeps the report host in a static field and passes a Builder. The
 * Builder's callbacks read the app's channel, launcher activity, label, icon and user state when
 * the core asks for them.
 */
package com.zalrelin.reporter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sylatec.library.R;
import com.zalrelin.core.FantasyCore;

import org.obvabex.common.XalContext;
import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.impl.WrapperXalContext;
import org.obvabex.common.utils.FantasyUtils;

/**
 * Starts the consent core for the SDK and records the player's personalised-ad choice; the
 * choices are reported to the host given to {@link #init(String)}.
 */
public class PersonalAdHelper {

    private static String sReportHost;

    public static void init(String reportHost) {
        sReportHost = reportHost;
        final Context context = BaseXalContext.getContext();
        FantasyCore.getInstance().init(context, new FantasyCore.Builder() {
            @Override
            public String getChannel() {
                return XalContext.getChannelId();
            }

            @Override
            public String getMainPageCls() {
                // The launcher activity's class name, or null when the package has no launch
                // intent or the intent has no component.
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                ComponentName component = launch != null ? launch.getComponent() : null;
                return component != null ? component.getClassName() : null;
            }

            @Override
            public FantasyCore.SplashUI getSplashUI() {
                // The privacy notification's small icon: the app icon, else the SDK's bundled one.
                int icon = context.getApplicationInfo().icon;
                return new FantasyCore.SplashUI(icon != 0 ? icon : R.drawable.push_small_icon, "", 0);
            }

            // Reads the static field at call time, so the core sees the value from the latest
            // init.
            @Override
            public String getReportUrl() {
                return sReportHost;
            }

            @Override
            public String getProductName() {
                return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
            }

            @Override
            public boolean isOldUser() {
                // The core receives the opposite of XalContext's new-user flag.
                return !XalContext.isNewUser();
            }

            @Override
            public void logEvent(int eventId, Bundle bundle) {
                WrapperXalContext.logEvent("fantasy", eventId, bundle);
            }
        });
    }

    public static void setPersionalAdAgree(Context context, boolean agree) {
        // One choice drives both settings: personalised ads and personalised content are switched
        // together.
        FantasyUtils.enablePersonlizedAd(context, agree);
        FantasyUtils.enablePersonlizedContent(context, agree);
    }
}
