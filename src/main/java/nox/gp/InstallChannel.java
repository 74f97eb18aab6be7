/*
 * Small checks for picking an install route: whether the Play store can be used for this update,
 * and whether the app runs from a non-Play install with a China SIM.
 */
package nox.gp;

import android.content.Context;

import com.miralor.data.NoxInfo;

import org.obvabex.common.utils.GPUtil;
import org.obvabex.common.utils.SimcardUtils;

public class InstallChannel {

  public static boolean canUpdateViaGp(Context context, NoxInfo info) {
    // update through GP only if preferred and a Google account and client are present
    boolean gp = info.preferUpdateThroughGP();
    boolean hasAccount = GPUtil.hasGoogleAccount(context);
    boolean hasClient = GPUtil.hasGoogleClient(context);
    return gp && hasAccount && hasClient;
  }

  public static boolean isChinaNonPlayInstall(Context context) {
    boolean chinaSimCard = SimcardUtils.isChinaSimCard(context);
    boolean installFromGp =
        "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(
            context.getPackageName()));
    return !installFromGp && chinaSimCard;
  }
}
