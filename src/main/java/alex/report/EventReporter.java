/*
 * Decides whether to upload a status bundle and, when allowed, adds extra fields to it, sends it
 * and keeps upload statistics in shared preferences. report() stops early when the network is
 * down, the bundle is null or lacks a strategy under "b_k_s_d", or EventValidator.checkUrls finds
 * a missing URL. Otherwise it reads the stored counts under "u_s_f_c" and "u_s_s_c" and the time
 * since "l_s_u_t", and asks the ReportStrategy whether to send. sendWithStats() stamps the attempt
 * time, collects status from AlexCore, adds URLs, dependency versions and package versions when
 * their switches are on, and uploads through EventUploader. The upload callback updates the
 * counters that the next report() call reads back.
 */
package alex.report;

import alex.channel.UploadChannel;
import alex.core.AlexCore;
import alex.upload.EventUploader;
import alex.validation.EventValidator;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Map;

import org.zenlatec.analytics.biz.ConfigBuilderWrapper;
import org.zenlatec.analytics.biz.EventLogger2;
import org.zenlatec.analytics.biz.core.domain.ReportStrategy;
import org.zenlatec.analytics.utils.PrefsHelper;
import org.zenlatec.analytics.utils.ReportSwitchUtils;
import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.net.NetworkInfoUtil;
import org.obvabex.common.utils.DependencyInfoReader;

/**
 * Calculate if needs to report events, etc.
 */
public class EventReporter {

    /**
     * Reports the collected status when the strategy in the bundle allows it.
     */
    public void report(Bundle bundle, UploadChannel channel) {
        //Calculate configure before actually send requests
        if (!NetworkInfoUtil.isNetworkConnected(BaseXalContext.getContext()) || bundle == null
                || !bundle.containsKey("b_k_s_d")) {
            // Nothing is read from or written to preferences on this path.
            return;
        }

        // checkUrls returns true when either tracker URL is empty. It also throws
        // IllegalArgumentException when both URLs are equal, and that exception leaves report()
        // uncaught.
        if (EventValidator.checkUrls(AlexCore.getInstance().getTracker())) {
            //如果 有为null的情况 则记录
            EventLogger2.logErrorCode(7);
            return;
        }

        // Get strategy
        ReportStrategy strategy = bundle.getParcelable("b_k_s_d");

        // Get report configure
        SharedPreferences preference = PrefsHelper.getPreferences();
        int uploadFailedCount = preference.getInt("u_s_f_c", 0);
        int uploadSuccessCount = preference.getInt("u_s_s_c", 0);
        // With no stored time the default 0 is subtracted, so on a first run the elapsed time
        // equals the whole current epoch time.
        long elapseTime = System.currentTimeMillis() -
                preference.getLong("l_s_u_t", 0);
        ConfigBuilderWrapper config = AlexCore.getInstance().getTracker();

        if (strategy != null) {
            if (strategy.shouldReport(elapseTime, uploadFailedCount, uploadSuccessCount)) {
                // Only the failure count is passed on. The success count is read again inside the
                // upload callback, so it increments whatever is stored when the result arrives.
                sendWithStats(channel, preference, uploadFailedCount, config);
            }
        }
    }

    private void sendWithStats(UploadChannel channel, final SharedPreferences preference, final int failureCount,
            ConfigBuilderWrapper config) {
        SharedPreferences.Editor editor = preference.edit();
        // Remember when this upload started
        editor.putLong("l_s_u_t", System.currentTimeMillis());
        final Bundle data = AlexCore.getInstance().collectStatus();
        // A null or empty status bundle skips every addition and the upload; only the stamp is
        // saved.
        if (data != null && data.size() > 0) {
            if (config != null) {
                if (ReportSwitchUtils.isUrlReportEnabled(BaseXalContext.getContext())) {
                    data.putString("adv_url", config.getAdvertisementServerUrl());
                    data.putString("product_url", config.getServerUrl());
                }
            }
            //Add the Alex version
            data.putString("alex_version", "2.1.0");

            //Add the dependencies info
            if (ReportSwitchUtils.isDependencyReportEnabled(BaseXalContext.getContext())) {
                Map<String, String> dpInfo = DependencyInfoReader.readDependencyInfoMap();
                // Each dependency becomes its name plus "_dp_v", so a dependency "foo" at version
                // "1.2" is stored as foo_dp_v = 1.2.
                for (Map.Entry<String, String> entry : dpInfo.entrySet()) {
                    String name = entry.getKey();
                    String version = entry.getValue();
                    data.putString(name + "_dp_v", version);
                }
            }

            // Add the Google Play services and Play Store versions
            if(ReportSwitchUtils.isPlayVersionReportEnabled(BaseXalContext.getContext())){
                // Both lookups come before both puts, so if either package is not found, neither
                // version is added.
                try {
                    PackageManager manager = BaseXalContext.getContext().getPackageManager();
                    PackageInfo gmsPackageInfo = manager.getPackageInfo("com.google.android.gms", 0);
                    PackageInfo playPackageInfo = manager.getPackageInfo("com.android.vending", 0);
                    data.putString("gms_version", gmsPackageInfo.versionName);
                    data.putString("gp_version", playPackageInfo.versionName);
                } catch (Throwable tr) {
                    // ignored, the versions are just not reported
                }
            }

            // The callback reuses the editor created above. Result 0 zeroes the failure count and
            // adds one to the success count. Any other result stores the failure count read before
            // the upload plus one, so 2 becomes 3.
            EventUploader.upload(data, config, new EventUploader.UploadCallback() {
                @Override
                public void onResult(int result) {
                    if (result == 0) {
                        PrefsHelper.putInt(
                                "u_s_f_c", 0, editor);
                        int successCount =
                                preference.getInt("u_s_s_c", 0);
                        successCount++;
                        PrefsHelper.putInt(
                                "u_s_s_c", successCount, editor);
                    } else {
                        PrefsHelper.putInt(
                                "u_s_f_c", failureCount + 1, editor);
                    }
                    editor.apply();
                }
            });

        }
        // Commits the time stamp now, separately from the commit the upload callback makes.
        editor.apply();
    }

}
