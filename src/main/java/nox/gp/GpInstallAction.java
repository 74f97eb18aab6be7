/*
 * Install action that sends the user to the Play store listing for the update. install reports the
 * attempt when a reporter exists, then opens the market URI. If no activity can start it, it falls
 * back to InstallAction's direct APK path with the same source.
 */
package nox.gp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.miralor.INoxAction;
import com.miralor.INoxReporter;
import com.miralor.core.NoxCore;
import com.miralor.data.NoxInfo;

import nox.install.InstallAction;

import org.obvabex.common.utils.PackageInfoUtil;

public class GpInstallAction implements INoxAction {

  public String fallbackSource;

  @Override
  public boolean call(Object context) {
    return install((Context) context);
  }

  public final NoxInfo info;

  public GpInstallAction(NoxInfo info, String fromSource) {
    this.info = info;
    this.fallbackSource = fromSource;
  }

  public boolean install(Context context) {
    final INoxReporter reporter = NoxCore.getInstance().getConfig().getNoxReporter();
    if (reporter != null) {
      reporter.onGpInstallActionExecute();
    }
    return openGooglePlay(context, info, fallbackSource);
  }

  public static boolean openGooglePlay(Context context,
      NoxInfo info,
      String fromSource) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(info.getGooglePlayMarketUri()));
    // Needed because the context may be an application context rather than an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Pinning the Play store package skips any app chooser. When that package is absent, any
    // handler of the URI may open it.
    if (PackageInfoUtil.isInstalled(context, "com.android.vending")) {
      intent.setPackage("com.android.vending");
    }
    try {
      context.startActivity(intent);
      return true;
    } catch (Exception e) {
      InstallAction action = new InstallAction(info, false, fromSource);
      return action.install(context);
    }
  }

  @Override public String toString() {
    return super.toString();
  }
}
