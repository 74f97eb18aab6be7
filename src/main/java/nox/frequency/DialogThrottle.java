package nox.frequency;

import android.content.Context;
import android.text.TextUtils;

import com.miralor.core.NoxCore;
import com.miralor.data.NoxInfo;

import java.util.Arrays;
import java.util.List;

import org.bridevo.sharedpref.SharedPref;

public class DialogThrottle {

  /**
   * Decides whether an update dialog may be shown:
   *
   * 1. for a normal dialog: not once the shown count reached the configured limit, otherwise only
   * if it was never shown or the time since the last show is negative or at least
   * NoxConfig#getDialogPopupMinIntervalInMs
   * 2. for a forced dialog: only if it was never shown or the time since the last show is
   * negative or at least NoxConfig#getForceDialogPopupMinIntervalInMs
   */
  public static boolean shouldShow(Context ctx, NoxInfo info) {
    // Forced and normal dialogs keep separate last-shown times and intervals, so each check
    // handles only its own kind.
    if (info.shouldShowForceDialog()) {
      return shouldShowForce(ctx, info);
    }

    return shouldShowNormal(ctx, info);
  }

  public static boolean shouldShowNormal(Context ctx, NoxInfo info) {
    if (info.shouldShowForceDialog()) {
      // to show a forced dialog, do not use this method
      return false;
    }

    int cnt = getShownCount(ctx, info);
    // Once the count reaches the limit the dialog is never shown again, whatever time has passed.
    if (cnt >= NoxCore.getInstance().getConfig().getDialogNotShowAfterUserClickNotShownTimes()) {
      return false;
    }

    long lastShownTime = getLastShownTime(ctx, info);
    // The default -1 and zero both mean never shown.
    if (lastShownTime <= 0L) {
      return true;
    }

    long sysTime = System.currentTimeMillis();
    long minInterval = NoxCore.getInstance().getConfig().getDialogPopupMinIntervalInMs();

    long delta = sysTime - lastShownTime;
    // A negative delta, as after the clock was set back, allows showing instead of blocking until
    // the clock catches up. With an interval of 3600000 and a show 1800000 ms ago, it returns
    // false.
    if (delta < 0L || delta >= minInterval) {
      return true;
    }
    return false;
  }

  public static boolean shouldShowForce(Context ctx, NoxInfo info) {
    if (!info.shouldShowForceDialog()) {
      // not a forced dialog, do not use this method
      return false;
    }
    long lastShownTime = getLastShownTime(ctx, info);
    if (lastShownTime <= 0L) {
      return true;
    }

    long sysTime = System.currentTimeMillis();
    long minInterval = NoxCore.getInstance().getConfig().getForceDialogPopupMinIntervalInMs();

    long delta = sysTime - lastShownTime;
    if (delta < 0L || delta >= minInterval) {
      return true;
    }
    return false;
  }

  /**
   * Increments the shown count of the dialog for this package.
   */
  public static synchronized void incrementShownCount(Context ctx, NoxInfo info) {
    int old = getShownCount(ctx, info);
    SharedPref.setInt(ctx, PrefKeys.prefFile, PrefKeys.buildShownCountKey(info), old + 1);
  }

  public static int getShownCount(Context ctx, NoxInfo info) {
    return SharedPref.getInt(ctx, PrefKeys.prefFile, PrefKeys.buildShownCountKey(info), 0);
  }

  public static long getLastShownTime(Context ctx, NoxInfo info) {
    return SharedPref.getLong(ctx, PrefKeys.prefFile, PrefKeys.buildDialogTimeKey(info), -1L);
  }

  public static void recordDialogTime(Context ctx, NoxInfo info) {
    SharedPref.setLong(ctx, PrefKeys.prefFile, PrefKeys.buildDialogTimeKey(info),
        System.currentTimeMillis());
  }

  public static boolean canShowNotification(Context ctx, NoxInfo info) {
    long last = getLastNotificationTime(ctx, info);
    long sysTimeMs = System.currentTimeMillis();
    long delta = sysTimeMs - last;
    // With no record the last time is -1, so delta exceeds the current time and normally passes;
    // unlike the dialog checks, a negative delta blocks here.
    return delta >= NoxCore.getInstance().getConfig().getNotificationPopupMinIntervalInMs();
  }

  public static long getLastNotificationTime(Context ctx, NoxInfo info) {
    return SharedPref.getLong(ctx, PrefKeys.prefFile, PrefKeys.buildNotificationKey(info), -1L);
  }

  public static void recordNotificationTime(Context ctx, NoxInfo info) {
    SharedPref.setLong(ctx, PrefKeys.prefFile, PrefKeys.buildNotificationKey(info),
        System.currentTimeMillis());
  }

  public static class PrefKeys {
    public static String prefFile = "nox";
    public static String shownCountKey = "T_C_N_S";
    public static String lastShownKey = "T_S_D";
    public static String lastForceShownKey = "T_S_F_D";
    public static String lastNotificationKey = "T_S_N";

    /**
     * Keys join prefix, package name and signature with "_", so another signature of the same
     * package has its own counters.
     */
    public static String buildShownCountKey(NoxInfo info) {
      List<String> keys = Arrays.asList(shownCountKey, info.package_name, info.signature);
      return TextUtils.join("_", keys);
    }

    /**
     * The key depends on shouldShowForceDialog, so the forced and normal times never overwrite
     * each other.
     */
    public static String buildDialogTimeKey(NoxInfo info) {
      if (info.shouldShowForceDialog()) {
        List<String> keys = Arrays.asList(lastForceShownKey, info.package_name, info.signature);
        return TextUtils.join("_", keys);
      } else {
        List<String> keys = Arrays.asList(lastShownKey, info.package_name, info.signature);
        return TextUtils.join("_", keys);
      }
    }

    public static String buildNotificationKey(NoxInfo info) {
      List<String> keys = Arrays.asList(lastNotificationKey, info.package_name, info.signature);
      return TextUtils.join("_", keys);
    }
  }
}
