/*
 * Entry points for the update toasts. Each show method switches to the application context, runs
 * its work through TaskRunner, lets the config intercept it, and otherwise shows its toast. The
 * install toast uses AzToast; the others use a plain long text toast.
 */
package nox.toast;

import android.content.Context;
import android.widget.Toast;

import com.miralor.INoxToast;
import com.miralor.R;
import com.miralor.core.NoxCore;
import com.miralor.data.NoxInfo;

import java.util.concurrent.Callable;

import nox.util.TaskRunner;

public class ToastHelper {

    /**
     * Shows at once on the calling thread, with no interception and no cancelling of an earlier
     * toast.
     */
    public static void showLongToast(Context appContext, String text) {
        Toast.makeText(appContext, text, Toast.LENGTH_LONG).show();
    }

    public static void showNormalInstallToast(final Context context, final NoxInfo info) {
        // The deferred task captures the application context, not the caller's context.
        final Context appContext = context.getApplicationContext();
        TaskRunner.run(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // true means the host handled or suppressed the toast, so nothing is shown.
                if (NoxCore.getInstance().getConfig().onInterceptNormalInstallToast(appContext, info)) {
                    return null;
                }
                // A new AzToast each time; BaseToast's static reference still cancels the previous
                // toast.
                INoxToast toastHandler = new AzToast();
                toastHandler.showToast(appContext, info);
                return null;
            }
        });
    }

    public static void showStartDownloadToast(final Context context, final NoxInfo info) {
        final Context appContext = context.getApplicationContext();
        TaskRunner.run(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (NoxCore.getInstance().getConfig().onInterceptStartDownloadToast(appContext, info)) {
                    return null;
                }
                showLongToast(appContext, appContext.getString(R.string.nox_start_download_toast));
                return null;
            }
        });
    }

    /**
     * Unlike the other methods, this takes no NoxInfo, and its interceptor gets only the context.
     */
    public static void showManualCheckToast(final Context context) {

        final Context appContext = context.getApplicationContext();
        TaskRunner.run(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (NoxCore.getInstance().getConfig().onInterceptManualCheckUpdateToast(appContext)) {
                    return null;
                }
                showLongToast(appContext, appContext.getString(R.string.nox_manual_check_sj_toast));
                return null;

            }
        });
    }

    public static void showAlreadyLatestToast(final Context context, final NoxInfo info) {
        final Context appContext = context.getApplicationContext();
        TaskRunner.run(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                if (NoxCore.getInstance().getConfig().onInterceptAlreadyLatestVersionToast(appContext, info)) {
                    return null;
                }

                showLongToast(appContext, appContext.getString(R.string.app_update_manual_check_no_update_toast));
                return null;

            }
        });
    }

}
