package org.obleren.prm.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.obleren.prm.RationResult;

/**
 * dialog show when rationable request
 *
 */
public class RationableDialog implements DialogInterface.OnCancelListener{
    /**
     * Shared state of the permission request; every button and cancel path ends in exactly one
     * call to request() or abandon() on it.
     */
    public RationResult rationResult;
    public String title;//title
    public String message;//message
    public String positiveText;//positive text
    public String negativeText;//negative text

    public ActionListener positiveListener = null;
    public ActionListener negativeListener = null;

    public AlertDialog.Builder builder;//builder

    public RationableDialog(Context context, RationResult rationResult) {
        builder = new AlertDialog.Builder(context);

        this.rationResult = rationResult;
    }

    public RationableDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public RationableDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public RationableDialog setPositiveButton(String text, ActionListener... listeners) {
        this.positiveText = text;
        // Only a single listener is taken; none or more than one leaves the earlier listener in
        // place.
        if (listeners != null && listeners.length == 1) {
            this.positiveListener = listeners[0];
        }
        return this;
    }

    public RationableDialog setNegativeButton(String text, ActionListener... listeners) {
        this.negativeText = text;
        if (listeners != null && listeners.length == 1) {
            this.negativeListener = listeners[0];
        }
        return this;
    }

    /**
     * Builds from the current fields, so setters called after show() do not change an open dialog.
     */
    public void show() {
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs before the caller's listener, so that listener sees the request already
                // started.
                rationResult.request();
                if (positiveListener != null) {
                    positiveListener.onAction();
                }
            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rationResult.abandon();
                if (negativeListener != null) {
                    negativeListener.onAction();
                }
            }
        });
        // Back key or an outside touch counts as refusal, same as the negative button.
        builder.setOnCancelListener(this);

        builder.create().show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        rationResult.abandon();
        if (negativeListener != null) {
            negativeListener.onAction();
        }
    }

    public interface ActionListener {
        void onAction();
    }
}
