/*
 * Runs a manual update check through AppUpdateHelper and reconciles the results with local state.
 * With a zero error code, each returned entry is wrapped as an UpdateInfo and its signature
 * compared with the stored one. A changed signature cancels that package's download, clears its
 * shared preferences and saves the new info. The list then goes to applyUpdateResults, which
 * requests a download for this app's own package. Any NoxInfo stored for this package is then
 * passed to a SilentUpdateAction whose onUpdate does nothing. Every finish, success or not, logs
 * the error code and the elapsed time.
 */
package com.miralor.core;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;

import com.miralor.NoxUpdateAction;
import com.miralor.data.NoxInfo;
import com.miralor.data.NoxInfoRepository;
import com.miralor.update.DownloadManager;
import com.miralor.update.UpdateInfo;
import com.miralor.update.UpdateInfoStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nox.install2.EventBundles;
import nox.install2.EventLogger2;

import org.dorravio.library.AppUpdateHelper;
import org.dorravio.library.AppUpdateInfo;
import org.bridevo.sharedpref.SharedPref;
import org.galsatia.ZeusRequestResult;

public class ManualUpdateHelper {
    /**
     * Takes a raw List; the entries must be UpdateInfo, because applyUpdateResults iterates them
     * as that type.
     */
    public static void saveUpdateResults(Context context, List updateInfos, String source) {
        applyUpdateResults(context, updateInfos, source);
    }

    /**
     * Built with an empty source, and its onUpdate does nothing.
     */
    public static class SilentUpdateAction extends NoxUpdateAction {
        public SilentUpdateAction(Context context) {
            super(context, "");
        }

        @Override
        public void onUpdate(NoxInfo updateInfo) {
        }
    }

    public static void checkForUpdates(final Context context, final String source) {
        // elapsedRealtime is monotonic, so wall-clock changes during the request do not distort
        // the logged duration.
        final long timeStart = SystemClock.elapsedRealtime();
        AppUpdateHelper.manualCheckUpdate(context, new AppUpdateHelper.ManualCheckUpdateCallback() {
            @Override
            public void onFinish(ZeusRequestResult zeusRequestResult) {
                if (zeusRequestResult.zeusErrorCode == 0) {
                    List<AppUpdateInfo> appUpdateInfoList = AppUpdateHelper.getAppUpdateInfos(context);
                    List updateInfos = new ArrayList();
                    Iterator iterator = appUpdateInfoList.iterator();

                    while (iterator.hasNext()) {
                        AppUpdateInfo appUpdateInfo = (AppUpdateInfo) iterator.next();
                        UpdateInfo updateInfo = new UpdateInfo(appUpdateInfo);
                        updateInfos.add(updateInfo);
                        String s = updateInfo.packageName;
                        String onDownSpQuality = UpdateInfoStore.getSharedPrefName(s);
                        String last = UpdateInfoStore.getSignature(context, s);
                        String current = UpdateInfoStore.computeSignature(updateInfo);
                        // The update info changed: drop the old download state and store the new info
                        if (!current.equals(last)) {
                            DownloadManager.getInstance(context).cancelDownload(context, s);
                            SharedPref.clear(context, onDownSpQuality);
                            UpdateInfoStore.save(context, updateInfo);
                        }
                    }

                    saveUpdateResults(context, updateInfos, source);

                    Pair resultPair = NoxInfoRepository.loadInfo(context, context.getPackageName());
                    // A missing pair, or a pair with a null first value, skips the silent action.
                    NoxInfo updateInfo = resultPair != null && resultPair.first != null ? (NoxInfo)resultPair.first : null;
                    if (updateInfo != null) {
                        SilentUpdateAction action = new SilentUpdateAction(context);
                        action.doUpdate(updateInfo);
                    }
                }

                EventLogger2.logEvent(
                        67297653,
                        EventBundles.updateEndBundle(
                                source,
                                zeusRequestResult.zeusErrorCode,
                                SystemClock.elapsedRealtime() - timeStart,
                                0, false, 0), true);
            }
        });

    }

    public static void applyUpdateResults(Context context, List<UpdateInfo> updateInfoList,
                                          String source) {
        DownloadManager downloadManager = DownloadManager.getInstance(context);

        // With an empty list, the stored info for this app is cleared but a download is still
        // requested for its package; with a non-empty list, only entries naming this app's package
        // request one, and other packages are ignored.
        if (updateInfoList.isEmpty()) {
            UpdateInfoStore.clear(context, context.getPackageName());
            downloadManager.requestDownload(context.getPackageName(), source);
        } else {
            for (UpdateInfo updateInfo: updateInfoList) {
                if (updateInfo.packageName.equals(context.getPackageName())) {
                    downloadManager.requestDownload(updateInfo.packageName, source);
                }
            }
        }
    }
}
