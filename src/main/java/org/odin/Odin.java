/*
 * Keeps the application and the host's config in static fields and, on a pool thread started by
 * init, uploads the device table through report. init builds the config class by reflection and
 * then queues a task that wraps a DeviceInfo2 collector in report. report picks the URL from the
 * collector's bound source and compares a stamp of app version code and day number with the one
 * saved under the collector's key. When the stamps differ it posts the data and saves the stamp
 * only on success. install sets only the application; getUrl reads sConfig, which only init sets.
 */
package org.odin;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import org.galsatia.ZeusNetworkLayer;
import org.galsatia.parser.ZeusStringParser;
import org.obvabex.common.thread.ThreadPool;
import org.obvabex.common.utils.PackageInfoUtil;

import odincore.prefs.OdinPrefs;
import odincore.report.OdinReportRequest;
import odincore.report.ReportTask;
import odinsdk.base.BaseCollector2;
import solsatec.core.EventLogger2;
import solsatec.device.DeviceInfo2;

/**
 * Device info SDK: collects the device tables and uploads them to the servers of the host's
 * {@link AbstractOdinConfig}, once per app version and day.
 */
public class Odin {

    public static final String VERSION = "2.0.56";

    private static Application sApplication;
    private static AbstractOdinConfig sConfig;

    public static void install(Application application) {
        sApplication = application;
    }

    public static void init(Application application, Class<? extends AbstractOdinConfig> configClass) {
        sApplication = application;
        try {
            // newInstance needs an accessible no-argument constructor; any failure is logged and
            // init returns before a report is queued.
            sConfig = configClass.newInstance();
        } catch (Exception e) {
            EventLogger2.logException(e);
            return;
        }
        ThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                report(new DeviceInfo2(sApplication, new ReportTask(VERSION)));
            }
        });
    }

    /**
     * Only DEVICE_INFO maps to a URL, the stable one; any other source gives null, which report
     * treats as nothing to send.
     */
    private static String getUrl(OdinConstants.BoundSource source) {
        if (source == OdinConstants.DEVICE_INFO) {
            return sConfig.getDeviceStableUrl();
        }
        return null;
    }

    /**
     * Sends the collector's report unless it was already sent today for this app version.
     */
    static boolean report(BaseCollector2 collector) {
        Context context = collector.getContext();
        String url = getUrl(collector.getUpperBoundSource());
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The day part is whole days since the epoch in UTC, e.g. version code 120 at
        // 1,700,000,000,000 ms gives "120_19675".
        String stamp = PackageInfoUtil.getSelfVersionCode(context) + "_" + (System.currentTimeMillis() / 86400000L);
        // A matching stamp counts as success without a request; a new version code or a new UTC
        // day changes the stamp and sends again.
        if (stamp.equals(OdinPrefs.getString(context, collector.getKeyBase()))) {
            return true;
        }
        ZeusNetworkLayer<Boolean> layer = new ZeusNetworkLayer<>(context, new OdinReportRequest(context, collector, url),
                new ZeusStringParser<Boolean>(context) {
                    @Override
                    public Boolean onParseResponse(String response) {
                        // The body text is not read: the answer counts as success only when the
                        // parser's errorCode is 0.
                        return errorCode == 0;
                    }
                });
        // execute blocks this thread; a null or false result leaves the old stamp, so the next
        // call tries again.
        Boolean ok = layer.execute().obj;
        if (ok != null && ok) {
            OdinPrefs.putString(context, collector.getKeyBase(), stamp);
            return true;
        }
        return false;
    }
}
