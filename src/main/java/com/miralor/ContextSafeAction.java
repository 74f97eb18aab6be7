/*
 * Runs perform only while the weakly held context is alive; otherwise call returns false and does
 * nothing.
 */
package com.miralor;

import android.content.Context;

import java.lang.ref.WeakReference;

import nox.utils.ContextChecker;

/**
 * Update action with {@link Context}.
 *
 */

public abstract class ContextSafeAction<T> implements INoxAction<T> {
  /**
   * Weak, so a pending action does not by itself keep the context reachable.
   */
  public final WeakReference<Context> contextRef;

  public ContextSafeAction(Context ctx) {
    contextRef = new WeakReference<>(ctx);
  }

  @Override
  public final boolean call(T data) {
    Context ctx = contextRef.get();
    if (!ContextChecker.isAlive(ctx)) {
      return false;
    }
    perform(ctx, data);
    return true;
  }

  public boolean canCallSafely() {
    Context ctx = contextRef.get();
    return ContextChecker.isAlive(ctx);
  }

  /**
   * Ignores the held context and runs with the given one, silently skipping if that context is not
   * alive.
   */
  public void tryWithOtherContext(Context ctx, T data) {
    if (ContextChecker.isAlive(ctx)) {
      perform(ctx, data);
    }
  }

  public abstract void perform(Context ctx, T data);
}
