package com.miralor;

import android.content.Context;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.miralor.data.NoxInfo;
import com.miralor.update.DownloadManager;
import com.miralor.update.UpdateChecker;
import com.miralor.update.UpdateInfo;
import com.miralor.update.UpdateInfoStore;

import java.io.File;
import java.util.concurrent.Callable;

import nox.gp.InstallChannel;
import nox.install2.ApkFileHelper;

import org.obvabex.common.utils.PackageInfoUtil;

/**
 * NoxUpdateAction is the core class, users have to initialize it to build the actual update
 * flow. Users can easily custom any steps of the update flow through this class. Like dialog,
 * notification, toast and etc.
 *
 * Note: Pay attention to use WeakReference in the implementation class if a context has to be
 * used in it.
 *
 */
public abstract class NoxUpdateAction {
  public final Context context;
  public String source;
  public long createdAt;

  public NoxUpdateAction(Context context, String source) {
    // The creation time doubles as the show id, so actions made in the same millisecond share one.
    this.createdAt = System.currentTimeMillis();
    this.context = context;
    this.source = source;
  }

  public String getSource() {
    return source;
  }

  public abstract void onUpdate(NoxInfo noxInfo);

  public long getShowId() {
    return createdAt;
  }

  public final void doUpdate(final NoxInfo noxInfo) {
    // canUpdate touches disk, package info and the download queue, so it runs off the main thread;
    // onUpdate then runs on the UI thread because it may show UI.
    Task.callInBackground(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return canUpdate(noxInfo);
      }
    }).continueWith(new Continuation<Boolean, Void>() {
      @Override
      public Void then(Task<Boolean> task) throws Exception {
        // getResult is null if canUpdate threw, so unboxing throws here and onUpdate is skipped.
        boolean updatable = task.getResult();
        if (updatable) {
          onUpdate(noxInfo);
        }
        return null;
      }
    }, Task.UI_THREAD_EXECUTOR);
  }

  /**
   * Runs the same checks and download queueing on the calling thread and discards the result; do
   * not call it on the main thread.
   */
  public final void canUpdateSync(NoxInfo noxInfo) {
    canUpdate(noxInfo);
  }

  public boolean canUpdate(NoxInfo noxInfo) {
    // A flags value of -1 marks info that must never trigger an update.
    if (noxInfo.flags == -1) {
      return false;
    }
    if (!canAttemptUpdate(noxInfo)) {
      return false;
    }
    if (!noxInfo.canUpdate()) {
      return false;
    }
    boolean can = needsUpdate(noxInfo);
    if (can) {
      // Any earlier download for the package is removed before the new one is queued, so only one
      // per package remains.
      DownloadManager downloader = DownloadManager.getInstance(context);
      downloader.remove(noxInfo.package_name);
      downloader.enqueue(noxInfo.package_name, noxInfo.version_code, noxInfo.flags, getSource());
    } else {
      // When no update is needed the retry is scheduled with the checker instead of dropping the
      // info.
      scheduleRetry(context, noxInfo);
    }
    return can;
  }

  private boolean needsUpdate(NoxInfo noxInfo) {
    // Case 1: no download URL
    String downloadUrl = noxInfo.download_url;
    // With no URL, the download goes ahead only if GP is not required or can be used.
    if (TextUtils.isEmpty(downloadUrl) && !isDownloadAllowed(context, noxInfo)) {
      return false;
    }

    boolean installed = PackageInfoUtil.isInstalled(context, noxInfo.package_name);
    if (!installed) {
      // Case 2: not installed
      File file = ApkFileHelper.getApkFile(context, noxInfo);
      if (file == null || !file.exists()) {
        return true;
      }
      // Ties count as needing an update, so an already downloaded apk of equal version is
      // reinstalled from the queue path.
      return noxInfo.version_code >= ApkFileHelper.getArchiveVersionCode(context,
          file.getAbsolutePath());
    }

    // Case 3: Installed
    int installedVersionCode = PackageInfoUtil.getVersionCode(context, noxInfo.package_name);
    // An equal version still counts, for example server 42 against installed 42 proceeds to the
    // file checks.
    if (noxInfo.version_code >= installedVersionCode) {
      File file = ApkFileHelper.getApkFile(context, noxInfo);
      if (file == null || !file.exists()) {
        return true;
      }
      String installedSignHash = ApkFileHelper.getSignature(context, noxInfo.package_name);
      String archiveSignHash = ApkFileHelper.getArchiveSigHash(context, file.getAbsolutePath());
      // A missing or differing signature means the stored apk cannot replace the installed one, so
      // a fresh download is needed.
      if (installedSignHash == null || archiveSignHash == null ||
          !installedSignHash.equals(archiveSignHash)) {
        // no need to compare versionCode, if signatures no match
        return true;
      }
      int srcVersionCode = noxInfo.version_code;
      int archiveVersionCode = ApkFileHelper.getArchiveVersionCode(context, file.getAbsolutePath());

      return srcVersionCode >= archiveVersionCode;
    }
    return false;
  }

  private boolean isDownloadAllowed(Context context, NoxInfo noxInfo) {
    // GP is preferred but cannot be used for this update
    if (noxInfo.preferUpdateThroughGP() && !InstallChannel.canUpdateViaGp(context, noxInfo)) {
      return false;
    } else {
      return true;
    }
  }

  /** Checks local flags to decide whether to use this package information. */
  private boolean canAttemptUpdate(NoxInfo noxInfo) {
    UpdateInfo updateInfo = UpdateInfoStore.load(context, noxInfo.package_name);
    // Stored info with flags -1 is treated as no record, which always allows the attempt.
    if (updateInfo.flags > -1) {
      UpdateChecker.UpdateKey updateKey = UpdateChecker.keyOf(updateInfo);
      return  UpdateChecker.getInstance(context).isAllowed(updateKey);
    }
    return true;
  }

  private void scheduleRetry(Context ctx, NoxInfo noxInfo) {
    UpdateInfo updateInfo = UpdateInfoStore.load(ctx, noxInfo.package_name);
    // No retry is scheduled when there is no stored record.
    if (updateInfo.flags == -1) {
      return;
    }
    UpdateChecker.UpdateKey updateKey = UpdateChecker.keyOf(updateInfo);
    UpdateChecker.getInstance(ctx).scheduleRetry(updateKey);
  }

}
