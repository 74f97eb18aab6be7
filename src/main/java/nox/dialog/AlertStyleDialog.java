/*
 * Builds the platform alert variant of the update dialog: a Holo light dialog with the info's
 * title, message and one positive button whose click runs the shared positive listener from
 * BaseDialog. BaseDialog.show calls createDialog and handles the cancel, show and earlier-dialog
 * steps.
 */
package nox.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.miralor.data.NoxInfo;

/**
 * A dialog style like this:
 *
 * --------------------------
 * |      [title]           |
 * |                        |
 * |                        |
 * |                        |
 * |      [ Message ]       |
 * |                        |
 * |         [OK]           |
 * ---------------------------
 */
@SuppressLint("LongLogTag") public class AlertStyleDialog extends BaseDialog {

  public AlertStyleDialog(boolean dismissPre, boolean keepRef) {
    super(dismissPre, keepRef);
  }

  @Override public Dialog createDialog(Activity activity, NoxInfo info) {
    Context ctx = activity.getApplicationContext();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity,
        android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth)
        .setTitle(info.title)
        .setMessage(info.text)
        .setPositiveButton(info.button,
            createPositiveListener(ctx));
    info.shouldShowForceDialog();
    Dialog dialog = builder.create();
    // A null window is tolerated by skipping the styling. A dim amount of 0.6 darkens whatever
    // lies behind the dialog to 60%.
    Window window = dialog.getWindow();
    if (window != null) {
      window.requestFeature(Window.FEATURE_NO_TITLE);
      window.setBackgroundDrawableResource(android.R.color.transparent);
      window.setDimAmount(0.6f);
    }
    return dialog;
  }
}
