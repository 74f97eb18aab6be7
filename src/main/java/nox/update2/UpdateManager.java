/*
 * Runs one app-update check at a time through AppUpdateHelper and delivers the result on the UI
 * thread. checkUpdate sets the volatile checking flag and ignores calls while it is set. The
 * asynchronous onFinish converts the helper's AppUpdateInfo list to UpdateInfo objects, then posts
 * the callback and the flag reset together to the UI executor. A null result is logged as an end
 * event with code -1 before the callback gets false, -1 and null.
 */
package nox.update2;

import android.content.Context;

import bolts.Task;

import com.miralor.update.UpdateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import nox.install2.EventBundles;
import nox.install2.EventLogger2;

import org.dorravio.library.AppUpdateHelper;
import org.dorravio.library.AppUpdateInfo;
import org.galsatia.ZeusRequestResult;

public class UpdateManager implements UpdateChecker {
    public volatile boolean checking;
    public static UpdateManager instance;

    /**
     * Lets the anonymous callbacks clear the flag; returns the value it set.
     */
    public static boolean setChecking(UpdateManager manager, boolean checking) {
        manager.checking = checking;
        return checking;
    }

    /**
     * Lazily creates the shared instance that UpdateFactory.DefaultProvider hands out.
     */
    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }


    @Override
    public synchronized void checkUpdate(final Context context, final String type, final ResultCallback callback) {
        // A call made while a check runs returns without ever calling its callback, so only the
        // first caller hears the result.
        if ( checking ) {
            return;
        }
        checking = true;

        AppUpdateHelper.manualCheckUpdate(context, new AppUpdateHelper.ManualCheckUpdateCallback(){

            @Override
            public void onFinish(final ZeusRequestResult result) {
                if (result != null) {
                    List<AppUpdateInfo> list = AppUpdateHelper.getAppUpdateInfos(context);
                    final List<UpdateInfo> updateInfos = new ArrayList<>();
                    for (AppUpdateInfo info : list) {
                        UpdateInfo updateInfo = new UpdateInfo(info);
                        updateInfos.add(updateInfo);
                    }
                    Task.call(new Callable<Void>() {
                        @Override
                        public Void call() {
                            // success is true only when zeusErrorCode is 0, and the converted list
                            // is passed even for a non-zero code.
                            callback.onResult(result.zeusErrorCode == 0, result.zeusErrorCode, updateInfos);
                            // The flag is cleared after onResult returns, so a new check started
                            // from inside onResult is ignored.
                            setChecking(UpdateManager.this, false);
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                } else {
                    EventLogger2.logEvent(67297653, EventBundles.updateEndBundle(type, -1, 0, 0, false, 0), true);
                    Task.call(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            callback.onResult(false, -1, null);
                            setChecking(UpdateManager.this, false);
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
            }
        });
    }

}
