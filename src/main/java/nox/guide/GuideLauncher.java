/*
 * Decides whether the user must grant install permission and, when needed, opens that setting and
 * then starts the guide activity. If the setting cannot be opened, installChecked is called at
 * once with false instead.
 */
package nox.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.miralor.data.NoxInfo;

import nox.install2.InstallHelper;
import nox.update.GuideDialogActivity;

@SuppressLint("LongLogTag")
public class GuideLauncher {

    public static void showGuide(final Context context, final NoxInfo info) {
        boolean launchOK = CompatUtils.openUnknownSourceSettings(context);
        if (launchOK) {
            Handler handler = new Handler(Looper.getMainLooper());
            // The guide is posted on the main looper 1000 ms after the settings launch, so it
            // starts after that screen.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GuideDialogActivity.start(context, info);
                }
            }, 1000);
        } else {
            InstallHelper.installChecked(context, info, false);
        }
    }

    /**
     * True when CompatUtils reports that installing packages is not allowed.
     */
    public static boolean needsGuide(final Context context) {
        return !CompatUtils.canInstallUnknownApps(context);
    }

}
