/*
 * Base for a result target: subclasses implement accept and deny and may override the empty
 * rationale and no-remind hooks. terminationCallback sets termination to 1, which PermissionHelper
 * checks before accept and, after rejectNoRemind, before deny.
 */
package org.obleren.prm;

import android.content.Context;

import org.obleren.prm.dialog.RationableDialog;

public abstract class PermissionResult {
    public int termination = 0;

    public void terminationCallback() {
        termination = 1;
    }

    public int getTermination() {
        return termination;
    }

    public abstract void accept(String[] permissions);

    public abstract void deny(String[] permissions);

    public void showPreRation(RationResult rationResult) {
    }

    public void showRation(RationResult rationResult) {
    }

    public void rejectNoRemind(String[] permissions) {

    }

    public final RationableDialog defaultRationableDialog(Context context, RationResult rationResult) {
        return new RationableDialog(context, rationResult);
    }
}
