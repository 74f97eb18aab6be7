/*
 * Registered by ReportManager.init for ACTION_ACTIVATED only; each broadcast passes its
 * EXTRA_FIRST flag, false when absent, to the listener stored in the static field.
 */
package org.teltabex.xrg.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.teltabex.xrg.ITeltabexActivateListener;

/**
 * Hands ReportManager's activation broadcast to the listener set by the app.
 */
public class ActivateListenerReceiver extends BroadcastReceiver {

    public static final String ACTION_ACTIVATED = "org.teltabex.xrg.action.ACTIVATED";
    public static final String EXTRA_FIRST = "first";

    /**
     * volatile, so a listener set on any thread is seen by onReceive on the main thread.
     */
    public static volatile ITeltabexActivateListener listener;

    public static void setActivateListener(ITeltabexActivateListener l) {
        listener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read once, so the null check and the call use the same listener even if it is replaced
        // meanwhile.
        ITeltabexActivateListener l = listener;
        if (l != null && intent != null && ACTION_ACTIVATED.equals(intent.getAction())) {
            l.onActivateSuccess(intent.getBooleanExtra(EXTRA_FIRST, false));
        }
    }
}
