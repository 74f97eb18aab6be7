package org.teltabex.xrg.registration;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Watches the preferences named by getPrefName and polls for an id until isCompleted.
 */
public abstract class IdChecker implements SharedPreferences.OnSharedPreferenceChangeListener {

    // SharedPreferences keeps its listeners weakly, so the prefs are held here with this checker.
    public SharedPreferences prefs;

    public abstract String getPrefName();

    public abstract boolean isCompleted();

    public abstract void pollForId();

    public void start(Context context) {
        prefs = context.getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        onIdChanged();
    }

    public void onIdChanged() {
        if (isCompleted()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                pollForId();
            }
        }, "xrg-id").start();
    }
}
