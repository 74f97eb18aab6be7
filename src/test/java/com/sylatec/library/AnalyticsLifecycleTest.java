package com.sylatec.library;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sylatec.stubs.StandInServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvabex.common.impl.BaseXalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.zenlatec.analytics.Alex;
import org.zenlatec.analytics.utils.AnalyticsStore;

/**
 * Lifecycle telemetry and counted events from the first start of a process: activity and screen changes become page-duration,
 * app-visible, live-time and screen-on events; counts go out as event 67297397 when the first
 * launch finds the session expired.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsLifecycleTest {

    @Test
    public void lifecycleAndCountsBecomeEvents() throws Exception {
        StandInServer server = AnalyticsTest.startSdk();
        Alex.newLogger().countEvent("level_up");
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        AnalyticsTest.await(server, "67297397", "\"event_name\":\"level_up\"", "\"event_count\":1");

        activity.pause().stop();
        BaseXalContext.getContext().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Durations and live time go out on the next screen on, live time at least 5 s after the
        // start's report.
        for (int i = 0; i < 300 && (AnalyticsStore.getFirstActiveLaunchTime() == 0
                || System.currentTimeMillis() - AnalyticsStore.getFirstActiveLaunchTime() < 5500); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        BaseXalContext.getContext().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // An event logged while its channel's upload is in flight waits for the next flush, such
        // as the one a network change starts.
        Runnable networkChange = () -> BaseXalContext.getContext()
                .sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AnalyticsTest.await(networkChange, server, "67289461", "screen_on_time");
        AnalyticsTest.await(networkChange, server, "67279221", "\"name\":\"android.app.Activity\"", "\"duration\"");
        AnalyticsTest.await(networkChange, server, "67293045", "\"duration\"");
        AnalyticsTest.await(networkChange, server, "67292789", "live_time");
    }
}
