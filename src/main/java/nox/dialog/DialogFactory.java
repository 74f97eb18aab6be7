/*
 * Chooses the dialog implementation for an update and wires its callbacks to event logging.
 * createDialog uses the platform alert style when the info asks for it; otherwise it uses a dialog
 * from the configuration, falling back to ImageDialog when none is supplied. bindActions derives
 * an event type and action string once from the info and the downloaded file. It then wraps the
 * caller's update and close actions so each click is logged with the dialog's show id. showDialog
 * runs both steps as a manual request and shows the result.
 */
package nox.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.miralor.INoxAction;
import com.miralor.INoxDialog;
import com.miralor.core.NoxCore;
import com.miralor.data.NoxInfo;
import com.miralor.update.DownloadManager;
import com.miralor.update.UpdateInfoStore;

import java.io.File;

import nox.install2.EventBundles;
import nox.install2.EventLogger2;

import org.obvabex.common.utils.GPUtil;

public class DialogFactory {

  public static INoxDialog createDialog(Activity activity, NoxInfo info, boolean isManual) {

    INoxDialog instance = null;
    if (info.shouldUseDefaultSystemStyleDialog()) {
      // Automatic dialogs replace an earlier dialog still on screen; manual ones leave it. Every
      // instance built here records itself in the shared last-dialog reference.
      boolean dismissPre = !isManual;
      instance = new AlertStyleDialog(dismissPre, true);
    } else {
      // create dialog from config
      if (isManual) {
        // Manual and automatic requests ask the configuration for different dialogs. A null result
        // means the configuration supplies none.
        instance = NoxCore.getInstance().getConfig().createManualUpdateDialog(activity, info);
      } else {
        instance = NoxCore.getInstance().getConfig().createUpdateDialog(activity, info);
      }
      if (instance == null) {
        boolean dismissPre = !isManual;
        instance = new ImageDialog(dismissPre, true);
      }
    }

    return instance;
  }
  public static Dialog showDialog(Activity activity, NoxInfo info, String source,
      INoxAction<Context> updateAction,
      INoxAction<Context> closeAction) {
    // Always treated as a manual request, so this path never dismisses an earlier dialog.
    INoxDialog dialog = createDialog(activity, info, true);
    // update call backs
    bindActions(dialog, activity, source, updateAction, closeAction, info);

    return dialog.show(activity, info);
  }

  public static void bindActions(INoxDialog dialog, Context context,
      final String source,
      final INoxAction<Context> updateAction,
      final INoxAction<Context> closeAction,
      final NoxInfo info) {

    final long showId = dialog.getShowId();
    String eventType = "unknown";
    String eventAction = info.action;
    // The downloaded file is looked up before branching. The download and default branches log its
    // absolute path instead of info.action when it exists.
    DownloadManager dm = DownloadManager.getInstance(context);
    File file = dm.getDownloadedFile(info.package_name);
    // Branch order decides the type: a Play deep link beats a web-view link, which beats another
    // deep link, then the download cases. For download cases the type also records whether
    // installs from unknown sources are allowed, and anything else keeps "unknown". Example: an
    // info that is both a Play deep link and set to download now is logged as "gp" with
    // info.action.
    if (info.isGPDeepLink()) {
      eventType = "gp";
      eventAction = info.action;
    } else if (info.isGWebViewLink()) {
      eventType = "webview";
      eventAction = info.action;
    } else if (info.hasDeepLink()) {
      eventType = "dp";
      eventAction = info.action;
    } else if (info.shouldDownloadNow() || info.shouldManualDownload()) {
      eventType = GPUtil.canInstallNonMarketApp(context) ? "install" : "non_install";
      eventAction =  file == null ? info.action : file.getAbsolutePath();
    } else {
      eventAction = file == null ? info.action : file.getAbsolutePath();
    }
    final String type = eventType;
    final String action = eventAction;


    INoxAction<Context> updateActionWrap = new INoxAction() {
      @Override public boolean call(Object param) {
        return execute((Context) param);
      }

      public boolean execute(Context ctx) {
        // The install time is stored before the caller's action runs, so it is recorded even when
        // that action fails or throws.
        UpdateInfoStore.setInstallTime(ctx, info.package_name);
        boolean success = updateAction.call(ctx);
        EventLogger2.logEvent(67305333,
            EventBundles.clickBundle(showId, source, type, "dialog", "install",
                success ? 1 : 0,
                action, info.version_code, info.package_name, info.getInstallType(ctx)), true);
        return success;
      }
    };

    INoxAction<Context> cancelAction = new INoxAction() {
      @Override public boolean call(Object param) {
        return execute((Context) param);
      }

      public boolean execute(Context ctx) {
        boolean success = closeAction.call(ctx);
        EventLogger2.logEvent(67305333,
            EventBundles.clickBundle(showId, source, type, "dialog", "cancel",
                success ? 1 : 0,
                action, info.version_code, info.package_name, info.getInstallType(ctx)), true);
        return success;
      }
    };
    // Runs the same close action and logs the same "cancel" click as cancelAction, so a later
    // click cannot be told apart from a cancel in the events.
    INoxAction<Context> laterAction = new INoxAction() {
      @Override public boolean call(Object param) {
        return execute((Context) param);
      }

      public boolean execute(Context ctx) {
        boolean success = closeAction.call(ctx);
        EventLogger2.logEvent(67305333,
            EventBundles.clickBundle(showId, source, type, "dialog", "cancel",
                success ? 1 : 0,
                action, info.version_code, info.package_name, info.getInstallType(ctx)), true);
        return success;
      }
    };
    dialog.setOnUpdateClickListener(updateActionWrap);
    dialog.setOnCancelClickListener(cancelAction);
    dialog.setOnLaterClickListener(laterAction);

    dialog.setOnShowClickListener(new INoxAction() {
      @Override public boolean call(Object param) {
        return execute((Context) param);
      }

      public boolean execute(Context ctx) {
        EventLogger2.logEvent(67305333,
            EventBundles.showBundle(showId, source, "dialog"), true);
        return true;
      }
    });
  }
}
