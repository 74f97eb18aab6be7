/*
 * Shows GuideDialog inside its own activity so that it can be opened from any context. start
 * launches the activity, and onCreate shows the dialog and finishes the activity once the dialog
 * is dismissed.
 */
package nox.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.miralor.data.NoxInfo;

import nox.guide.GuideDialog;

/**
 * Translucent activity showing the unknown-sources guide over the settings screen.
 */
public class GuideDialogActivity extends Activity {

    public static void start(Context context, NoxInfo info) {
        Intent intent = new Intent(context, GuideDialogActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the caller may pass an application or service
        // context, and such a context cannot start an activity without a task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuideDialog dialog = new GuideDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}
