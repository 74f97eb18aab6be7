package com.sylatec.library;

import com.sylatec.stubs.StandInServer;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first start sends the ALEX_STATES report with the game's status collector (a process of its own: the report is throttled after it). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsStatusTest {

    @Test
    public void startSendsTheStatusReportWithTheGamesCollector() throws Exception {
        SylaTecSDK.setStatusCollector(new UnityStatusCollectorInterface() {
            @Override
            public void onCollectStatus(HashMap<String, String> status) {
                status.put("unity_version_s", "2022.3.1");
            }
        });
        StandInServer server = AnalyticsTest.startSdk();
        AnalyticsTest.await(server, "alex state unity_version_s=2022.3.1");
        AnalyticsTest.await(server, "alex state product_url=http://127.0.0.1:18190/alex/r");
    }
}
