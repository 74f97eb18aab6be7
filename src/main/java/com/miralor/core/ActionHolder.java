/*
 * Holds one static Context callback, replaced on each NoxCore.checkAndUpdate call.
 */
package com.miralor.core;

import android.content.Context;

import com.miralor.ContextSafeAction;

public class ActionHolder {
    public static ContextSafeAction<Context> callback;
}
