package com.miralor;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.miralor.core.ManualUpdateAction;
import com.miralor.core.NoxCore;
import com.miralor.data.NoxInfo;
import com.miralor.update.UpdateInfo;

import java.util.List;

import org.dorralor.config.NoxInitConfig;

public class Nox {

  /**
   * Set before NoxCore init runs, so a failing init is not retried by later calls.
   */
  public static boolean initialized = false;
  /**
   * Initial framework. Later calls are ignored.
   *
   * @param application Application context.
   * @param initConfig Initialization configuration parameters.
   */
  public static void init(Application application, NoxInitConfig initConfig) {
    // The check and set are under one lock so two threads cannot both pass; the core init itself
    // runs outside the lock.
    synchronized (Nox.class) {
      if (initialized) {
        return;
      }
      initialized = true;
    }

    NoxCore.getInstance().init(application, initConfig);
  }

  //====================================================
  // manual check update
  //====================================================

  /**
   * Manual check update.
   *
   * @param ctx Context
   * @param pkg The package to be updated
   * @param action Updating action after get new version info. If UI have to be displayed, the
   *        associated object need to have consistent live time with the target activity. Pay
   *        attention to memory leaks.
   * @param sucAction Action which will be execute after update info is got successfully and update
   *        requirements meet. If null, do nothing.
   * @param failAction Action which will be execute after update info is got failed or update
   *        requirements doesn't meet. Dont' accept a null value.
   */
  public static void manualCheckUpdate(Context ctx,
                                       String pkg,
                                       @NonNull NoxUpdateAction action,
                                       ContextSafeAction<List<UpdateInfo>> sucAction,
                                       @NonNull ContextSafeAction<Context> failAction) {
    NoxCore.getInstance().checkAndUpdate(ctx, pkg, action, sucAction, failAction);
  }

  /**
   * The default situation of manual update is Toast.
   *
   * @param ctx Context
   */
  public static void manualCheckUpdate(Context ctx) {
    // Uses the app's own package, shows a toast on update, runs nothing on success and a no-update
    // toast on failure.
    manualCheckUpdate(ctx, ctx.getPackageName(), new ManualUpdateAction(ctx), null,
        new NoxCore.NoUpdateToastAction(ctx));
  }


  //==============================================
  // Auto update
  //==============================================

  /**
   * The APP's main activity can invoke this method in `onStart` to send the main activity start
   * broadcast.
   */
  public static void onMainActivityStart() {
    // Expected to be called from the main activity's onStart after init.
    NoxCore.getInstance().sendMainActivityBroadcast();
  }



  public static NoxInfo getNoxInfo(Context context) {
    // Looks up update data for the calling app's own package only.
    return NoxCore.getInstance().getUpdatableInfo(context, context.getPackageName());
  }

  public static boolean canUpdate(Context context) {
    return NoxCore.getInstance().hasUpdateForSelf(context);
  }

}
