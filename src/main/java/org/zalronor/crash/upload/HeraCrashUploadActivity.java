/*
 * Dialog flow in which onCreate reads the UploadBean and shows either the consent dialog on first
 * run or the confirm dialog. Consent is stored with CrashPrefs before moving on; declining
 * finishes the activity. The confirm dialog's buttons upload, finish, or open a detail dialog
 * whose button leads back to confirm. upload shows a progress dialog, runs CrashUploader on a
 * worker thread, broadcasts the result with no process name, then on the UI thread dismisses the
 * progress, shows a toast and finishes. Every dialog is non-cancelable, so the user leaves only
 * through a button.
 */
package org.zalronor.crash.upload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.Charset;

import hera.crashstore.CrashPrefs;
import org.zalronor.crash.R;

/**
 * Shown after a crash in the "org.zalronor.crash" process. The first time it asks for consent to
 * crash reports; then it offers to send the report, with its details on request.
 */
public class HeraCrashUploadActivity extends Activity {

    /**
     * Read once in onCreate; every later dialog and the upload use it.
     */
    public UploadBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bean = (UploadBean) getIntent().getSerializableExtra("upload_bean");
        // Without a bean there is nothing to show or send, so the activity ends at once.
        if (bean == null) {
            finish();
            return;
        }
        if (CrashPrefs.isPrivacyAgreed(this)) {
            showConfirm();
        } else {
            showPrivacy();
        }
    }

    private void showPrivacy() {
        // Inflated with no parent, since the view only becomes the dialog's content.
        View view = getLayoutInflater().inflate(R.layout.layout_fragment_privacy, null);
        ((TextView) view.findViewById(R.id.cr_text_view_title)).setText(R.string.cr_first_title);
        ((TextView) view.findViewById(R.id.cr_text_view_content)).setText(R.string.cr_first_content);
        new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.cr_btn_start, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Consent is stored before the confirm dialog is shown.
                        CrashPrefs.setPrivacyAgreedCommit(HeraCrashUploadActivity.this, true);
                        showConfirm();
                    }
                })
                .setNegativeButton(R.string.cr_btn_nostart, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CrashPrefs.setPrivacyAgreedCommit(HeraCrashUploadActivity.this, false);
                        // No report is sent; the activity just ends.
                        finish();
                    }
                })
                .show();
    }

    private void showConfirm() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.cr_title)
                .setMessage(R.string.cr_upload_description)
                .setCancelable(false)
                .setPositiveButton(R.string.cr_btn_upload, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        upload();
                    }
                })
                .setNegativeButton(R.string.cr_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNeutralButton(R.string.cr_btn_detail, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDetail();
                    }
                })
                .show();
    }

    private void showDetail() {
        // Stays empty when the bean carries no crash store, so the dialog then shows an empty
        // message.
        String detail = "";
        if (bean.crashStore != null) {
            byte[] log = bean.crashStore.memoryStore.buildCrashLog();
            // The crash log bytes are decoded as UTF-8 text for display.
            detail = new String(log, Charset.forName("UTF-8"));
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.cr_title)
                .setMessage(detail)
                .setCancelable(false)
                .setPositiveButton(R.string.crash_button_hide, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hiding returns to the confirm dialog instead of closing the activity.
                        showConfirm();
                    }
                })
                .show();
    }

    /**
     * ProgressDialog is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    private void upload() {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.cr_upload_progress));
        progress.setCancelable(false);
        progress.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking upload on the worker thread, followed by the same broadcast the service
                // sends, here with a null process.
                final boolean result = new CrashUploader(getApplicationContext(), bean).upload();
                HeraCrashService.sendResult(getApplicationContext(), result, null);
                // Dismissing, toasting and finishing touch the UI, so they are posted back to the
                // main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        Toast.makeText(getApplicationContext(),
                                result ? R.string.cr_upload_ok : R.string.cr_upload_error, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }, "hera-upload").start();
    }
}
