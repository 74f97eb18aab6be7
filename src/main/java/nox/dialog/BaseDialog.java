/*
 * Holds the behaviour shared by the update dialogs: the click callbacks a caller plugs in, a show
 * id taken from construction time, and the show sequence. Subclasses only build the Dialog in
 * createDialog. show then attaches cancel and show listeners that forward to the stored callbacks,
 * may dismiss the dialog recorded in the static lastDialog, records the new one and shows it.
 * Callbacks must be set before the dialog is shown or clicked, because the listeners call them
 * without null checks.
 */
package nox.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.miralor.INoxAction;
import com.miralor.INoxDialog;
import com.miralor.INoxReporter;
import com.miralor.core.NoxCore;
import com.miralor.data.NoxInfo;

import java.lang.ref.WeakReference;

@SuppressLint("LongLogTag") public abstract class BaseDialog implements INoxDialog {

  /**
   * Shared by every subclass and instance, so one dialog can close the one shown before it. The
   * weak reference does not keep a dismissed dialog or its activity alive.
   */
  public static WeakReference<Dialog> lastDialog = new WeakReference<>(null);
  public INoxAction<Context> onUpdateClick;
  public INoxAction<Context> onCancelClick;
  public INoxAction<Context> onLaterClick;
  public INoxAction<Context> onShowClick;
  /**
   * Set once at construction and returned by getShowId, so every event logged for one dialog
   * carries the same id.
   */
  public long showTime = System.currentTimeMillis();

  public final boolean dismissPrevious;
  public final boolean keepReference;

  public BaseDialog(boolean dismissPre, boolean keepRef) {
    this.dismissPrevious = dismissPre;
    this.keepReference = keepRef;
  }

  @Override public final void setOnUpdateClickListener(INoxAction<Context> action) {
    onUpdateClick = action;
  }

  @Override public final void setOnCancelClickListener(INoxAction<Context> action) {
    onCancelClick = action;
  }

  @Override public final void setOnLaterClickListener(INoxAction<Context> action) {
    onLaterClick = action;
  }

  @Override public final void setOnShowClickListener(INoxAction<Context> action) {
    onShowClick = action;
  }

  public DialogInterface.OnClickListener createPositiveListener(final Context ctx) {
    return new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        final INoxReporter reporter = NoxCore.getInstance().getConfig().getNoxReporter();
        if (reporter != null) {
          reporter.onInstallNow();
        }
        getUpdateAction().call(ctx);
      }
    };
  }

  public abstract Dialog createDialog(Activity activity, NoxInfo info);

  @Override public final Dialog show(final Activity act, final NoxInfo info) {
    final Context ctx = act.getApplicationContext();
    Dialog dialog = createDialog(act, info);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override public void onCancel(DialogInterface dialog) {
        final INoxReporter reporter = NoxCore.getInstance().getConfig().getNoxReporter();
        if (reporter != null) {
          reporter.onInstallCancel();
        }
        getCancelAction().call(ctx);
      }
    });
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override public void onShow(DialogInterface dialog) {
        getShowAction().call(ctx);
      }
    });
    // Back press cancels and so reaches the cancel listener above. Taps outside the dialog are
    // ignored.
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(false);
    // dismiss previous dialog if applicable
    if (dismissPrevious) {
      // Runs before lastDialog is replaced and before the new dialog shows, so only an earlier
      // dialog can be dismissed here. Errors while dismissing are ignored.
      Dialog old = lastDialog.get();
      if (old != null && old.isShowing()) {
        try {
          old.dismiss();
        } catch (Exception e) {
          // do nothing
        }
      }
    }
    if (keepReference) {
      lastDialog = new WeakReference<>(dialog);
    }
    // Showing can throw, for example when the activity's window is already gone. The dialog is
    // returned either way, so the return value does not tell whether it appeared.
    try {
      dialog.show();
    } catch (Exception e) {
      // do nothing
    }
    return dialog;
  }

  @Override public final long getShowId() {
    return this.showTime;
  }

  public final INoxAction<Context> getUpdateAction() {
    return this.onUpdateClick;
  }

  public final INoxAction<Context> getCancelAction() {
    return this.onCancelClick;
  }

  public final INoxAction<Context> getShowAction() {
    return this.onShowClick;
  }
}
