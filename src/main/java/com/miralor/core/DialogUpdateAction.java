/*
 * Shows the update as a dialog activity. It is gated by the base checks, by at least an hour
 * having passed since RegistrationHelper's first-use launcher time, by a dialog or forced-dialog
 * flag on the info, and by the dialog throttle. When no activity is resumed and the info does not
 * allow popping up outside the app, it waits for the next activity start and runs the routing two
 * seconds later on the UI thread. Otherwise it routes at once. The dialog's second action
 * increments the throttle's shown count.
 */
package com.miralor.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.miralor.INoxAction;
import com.miralor.data.NoxInfo;

import nox.frequency.DialogThrottle;
import nox.update.UpdateDialogActivity;

import org.obvabex.common.impl.RegistrationHelper;

public class DialogUpdateAction extends BaseUpdateAction {

    public DialogUpdateAction(Context context, String source) {
        super(context, source);
    }

    @Override
    public boolean canUpdate(NoxInfo updateInfo) {
        boolean allowed = super.canUpdate(updateInfo);
        if (!allowed) {
            return false;
        }
        long firstUseLauncherTime = RegistrationHelper.getFirstUseLauncherTime();
        // For example, 59 minutes after first use the difference is 3,540,000 ms, which is not
        // above 3,600,000, so the dialog is refused.
        boolean ok = System.currentTimeMillis() - firstUseLauncherTime > 60 * 60 * 1000;
        if (!ok) {
            return false;
        }
        boolean showDiag = updateInfo.shouldNotifyByDialog();
        boolean forceDiag = updateInfo.shouldShowForceDialog();
        boolean canShowDiag = DialogThrottle.shouldShow(context, updateInfo);
        // Either flag is enough; both are already computed, so the non-short-circuit OR only
        // combines them.
        return (showDiag | forceDiag) && canShowDiag;
    }

    @Override
    public void needsUpdate(final NoxInfo noxInfo) {
        boolean hasActivity = ActivityTracker.hasResumedActivity();
        boolean bypassLimit = noxInfo.shouldPopDialogOutside();
        if (!hasActivity && !bypassLimit) {
            ActivityTracker.addListener(new ActivityTracker.ActivityListener() {
                @Override
                public void onStarted(Activity activity) {
                    // The listener removes itself before scheduling, so only the first activity
                    // start triggers the routing.
                    synchronized (this) {
                        ActivityTracker.removeListener(this);
                        // Waits two seconds after the start, then runs isDownloadAllowed on the UI
                        // thread, skipping needsUpdate so the activity check is not repeated.
                        Task.delay(2000).continueWith(new Continuation<Void, Object>() {
                            @Override
                            public Object then(Task<Void> task) throws Exception {
                                DialogUpdateAction.this.isDownloadAllowed(context, noxInfo);
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                    }
                }

                @Override
                public void onStopped(Activity activity) {
                }
            });
        } else {
            isDownloadAllowed(context, noxInfo);
        }
    }

    @Override
    public void presentUpdate(final Context context, final NoxInfo noxInfo, PendingIntent clickIntent,
            INoxAction<Context> onClick) {
        UpdateDialogActivity.launchWithActions(context, noxInfo, getSource(), onClick, new INoxAction<Context>() {
            @Override
            public boolean call(Context context) {
                DialogThrottle.incrementShownCount(context, noxInfo);
                return true;
            }
        });
    }


}
