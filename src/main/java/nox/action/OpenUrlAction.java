/*
 * Opens an update's URL. A configured interceptor gets the first chance to handle it; otherwise a
 * VIEW intent is started, and if starting it throws, a GpInstallAction built from the same info
 * and fallback URL takes over.
 */
package nox.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.miralor.INoxAction;
import com.miralor.core.NoxCore;
import com.miralor.data.NoxInfo;

import nox.gp.GpInstallAction;

public class OpenUrlAction implements INoxAction {

    public final String url;
    public final NoxInfo info;
    public final String fallbackUrl;

    public OpenUrlAction(String url, NoxInfo info, String fallbackUrl) {
        this.url = url;
        this.info = info;
        this.fallbackUrl = fallbackUrl;
    }

    @Override
    public boolean call(Object params) {
        // params must be a Context; any other type throws ClassCastException here.
        return open((Context) params);
    }

    public boolean open(Context appContext) {

        if (NoxCore.getInstance().getConfig().onInterceptGotoOfficialUrl(appContext, url)) {
            return true;
        }

        return launchBrowser(appContext);
    }

    private boolean launchBrowser(Context appContext) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // The context passed in is usually not an Activity, and starting an activity from such a
        // context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            appContext.startActivity(intent);
            return true;
        } catch (Exception ex) {
            // browser error fallback to GP
            return new GpInstallAction(info, fallbackUrl).install(appContext);
        }
    }
}
