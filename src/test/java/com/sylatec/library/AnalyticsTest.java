/*
 * Tests the analytics path against the shared StandInServer and checks its input rules. startSdk
 * copies the server's public key into the files directory of each known context and runs
 * SylaTecInitProvider. The event tests then log through SylaTecSDK and wait with await until a
 * single received line holds every expected fragment. A ZeusGlobalMonitor registered before the
 * start and the static AnalyticsHandler.refuseWith drive the telemetry and resend cases. The rest
 * call EventValidator, the facade checks, ZeusRequestBody's counting sink, XalProtocolRequest's
 * pre-build and ZeusRequestSession directly, without the server. startSdk and await are
 * package-level so other tests in the package reuse them.
 */
package com.sylatec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;

import alex.exception.AlexException;
import alex.validation.EventValidator;

import com.sylatec.stubs.AnalyticsHandler;
import com.sylatec.stubs.StandInServer;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.galsatia.ZeusGlobalMonitor;
import org.galsatia.ZeusNetworkLayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvabex.common.impl.BaseXalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import java.io.ByteArrayOutputStream;
import okio.Okio;
import org.galsatia.encapsulation.ZeusRequestBody;
import org.galsatia.ZeusRequestSession;
import org.galsatia.exception.ZeusRequestBuildFailException;
import org.galsatia.model.XalProtocolRequest;
import java.io.IOException;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/** Game events (with the network layer carrying them), network-request telemetry and the failed-upload backup against the analytics stand-in (/alex); the input checks. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** Puts the stand-in's public key where the SDK reads it (filesDir/alex_public_key), then starts the SDK. */
    static StandInServer startSdk() throws Exception {
        StandInServer server = StandInServer.shared();
        Context held = BaseXalContext.getContext();
        // The application and the context BaseXalContext still holds can be different objects, so
        // the key goes to both. A null context is skipped, as when no context was kept yet.
        for (Context c : new Context[] {RuntimeEnvironment.getApplication(), held}) {
            if (c != null) {
                FileUtils.copyFile(new File(server.dataDir, AnalyticsHandler.PUBLIC_KEY_FILE),
                        new File(c.getFilesDir(), AnalyticsHandler.PUBLIC_KEY_FILE));
            }
        }
        // The start comes after the copy so the key is already in place when the SDK starts.
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.SylaTecInitProvider");
        return server;
    }

    /** Lets time pass (the SDK's handlers run on the Android clock) until the server received a line holding all parts. */
    static String await(StandInServer server, String... parts) throws Exception {
        return await(null, server, parts);
    }

    /**
     * As above; nudge runs now and then between looks, such as a network change that flushes
     * events a channel logged while its upload was in flight.
     */
    static String await(Runnable nudge, StandInServer server, String... parts) throws Exception {
        // Up to 300 rounds. Each round advances the main looper's clock by 500 ms and sleeps 50
        // ms, so the SDK's delayed handlers get about 150 s of Android time.
        for (int i = 0; i < 300; i++) {
            // The scan holds the received list's own lock.
            synchronized (server.received) {
                for (String line : server.received) {
                    boolean all = true;
                    for (String p : parts) {
                        // Every part has to match within the same line. An event id on one line
                        // and its parameter on another line is not a match.
                        all &= line.contains(p);
                    }
                    if (all) {
                        return line;
                    }
                }
            }
            // The nudge runs on rounds 9, 19, 29 and so on, once every tenth round.
            if (nudge != null && i % 10 == 9) {
                nudge.run();
            }
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // On timeout the error names the parts searched for, so the failure shows which line never
        // came.
        throw new AssertionError("server never received " + String.join(" ", parts));
    }

    @Test
    public void gameEventsReachTheServerWithTheirParameters() throws Exception {
        StandInServer server = startSdk();
        SylaTecSDK.logMainPageShow();
        SylaTecSDK.logRegister("acc-7", "google", 20, SylaTecSDK.GENDER_FEMALE);
        SylaTecSDK.logPaySuccess("tx-1", "gp", "EUR", 1.99, 10, "gems", 1);
        SylaTecSDK.logCustomEvent("boss_killed", "{\"boss\":\"dragon\"}");
        SylatecSDKJSAPI.logClick("shop_btn", "[{\"key\":\"level_l\",\"value\":3}]");
        // Each await pairs an event id with module=GameOpe and fragments of that call's
        // parameters, so a parameter sent under the wrong event doesn't count.
        await(server, "84048757 module=GameOpe");
        await(server, "84047989 module=GameOpe", "\"gender\":\"F\"", "\"account_id\":\"acc-7\"");
        await(server, "84047477 module=GameOpe", "\"currency_type\":\"EUR\"", "\"real_coin_num\":1.99");
        await(server, "84047221 module=GameOpe", "\"name\":\"boss_killed\"", "dragon");
        // The click's key "level_l" arrives as "level", without its type suffix, and keeps its
        // numeric value 3.
        await(server, "67262581 module=GameOpe", "\"name\":\"shop_btn\"", "\"level\":3");
    }

    @Test
    public void everyNetworkRequestIsReportedAsAnEvent() throws Exception {
        // Registered before the SDK's own monitor: the refusal ends before that one logs the event.
        List<String> refused = new CopyOnWriteArrayList<>();
        // Records the log id of each session whose result code doesn't start with "0_". It also
        // sets refuseWith back to 0, so only one upload is refused.
        ZeusGlobalMonitor monitor = session -> {
            if (!session.getResultCode().startsWith("0_")) {
                refused.add(session.getLogId());
                AnalyticsHandler.refuseWith = 0;
            }
        };
        ZeusNetworkLayer.addGlobalMonitor(monitor);
        StandInServer server = startSdk();
        SylaTecSDK.logStartup();
        // The SDK's own upload to /alex/r is reported as a network_request event. Its URL is
        // JSON-escaped, and "0_200" is the code of a successful upload.
        await(server, "67247477", "\"name\":\"network_request\"", "\"module\":\"alexAnalytics\"",
                "\"url\":\"http:\\/\\/127.0.0.1:18190\\/alex\\/r\"", "\"result_code\":\"0_200\"");

        // An upload the server refuses is one request: one monitor call, one event.
        AnalyticsHandler.refuseWith = 6;
        SylaTecSDK.logCustomEvent("refused_event", null);
        // Its event, logged while that upload was in flight, waits for the next flush, such as a game event's.
        Runnable gameEvent = () -> SylaTecSDK.logCustomEvent("after_refused", null);
        // The nudge logs another event every tenth round, and that flush carries the refused
        // upload's event, which has result code "-3_200".
        String line = await(gameEvent, server, "\"name\":\"network_request\"", "\"result_code\":\"-3_200\"");
        // Takes the log_id value out of the matched line. The line escapes "/" as "\/", so the
        // comparison below undoes that before matching the monitor's ids.
        String logId = line.replaceAll(".*\"log_id\":\"([^\"]*)\".*", "$1");
        // The monitor list is global, so removing the monitor keeps it from counting sessions in
        // later tests.
        ZeusNetworkLayer.removeGlobalMonitor(monitor);
        // Exactly one monitor call for that id and exactly one received line with it, so the
        // refused request was reported once.
        assertEquals(1, Collections.frequency(refused, logId.replace("\\/", "/")));
        int events = 0;
        for (String received : server.received) {
            events += received.contains("\"log_id\":\"" + logId + "\"") ? 1 : 0;
        }
        assertEquals(1, events);
    }

    @Test
    public void refusedUploadIsKeptAndSentAgain() throws Exception {
        StandInServer server = startSdk();
        SylaTecSDK.logStartup();
        await(server, "84048757 module=GameOpe");
        // From here the server refuses uploads with error 5 and logs a line saying so.
        AnalyticsHandler.refuseWith = 5;
        SylaTecSDK.logCustomEvent("kept_event", null);
        await(server, "refused with error 5");
        AnalyticsHandler.refuseWith = 0;
        // Only lines after this index are searched, so a kept_event line from the refused upload
        // can't count as the resend.
        int before = server.received.size();
        SylaTecSDK.logCustomEvent("next_event", null);
        await(server, "\"name\":\"next_event\"");
        boolean resent = false;
        for (String line : server.received.subList(before, server.received.size())) {
            resent |= line.contains("\"name\":\"kept_event\"");
        }
        // kept_event shows up among the lines after re-enabling, so the refused upload was kept
        // and went out again with next_event's flush.
        assertTrue(resent);
    }

    @Test
    public void facadeChecksRejectOrRewriteAsWritten() {
        try {
            // Gender code 3 is rejected with IllegalArgumentException.
            SylaTecSDK.getGenderStr(3);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Both a non-JSON string and a nested object are rejected as custom event parameters.
        for (String json : new String[] {"not json", "{\"a\":{\"b\":1}}"}) {
            try {
                SylaTecSDK.logCustomEvent("e", json);
                fail(json);
            } catch (IllegalArgumentException expected) {
            }
        }
        assertTrue(com.sylatec.library.util.CurrencyTypeCheckUtils.isValidCurrencyType("JPY"));
        assertFalse(com.sylatec.library.util.CurrencyTypeCheckUtils.isValidCurrencyType("XYZ"));
    }

    @Test
    public void validatorChecksIdsKeysTypesAndLengths() {
        Bundle ok = new Bundle();
        ok.putString("name_s", "x");
        ok.putLong("count_l", 2);
        // Keys with a _s or _l suffix pass, and passing rewrites each key without its suffix:
        // name_s becomes name.
        assertTrue(EventValidator.validateEvent(84047221, ok));
        assertEquals("x", ok.getString("name"));
        // Event id 84047220 fails even with an empty bundle, while 84047221 passes.
        assertFalse(EventValidator.validateEvent(84047220, new Bundle()));
        assertFalse(EventValidator.validateEvent(84047221, bundleOf("name", "no suffix")));
        assertFalse(EventValidator.validateEvent(84047221, bundleOf("count_l", "not a number")));
        // 1025 copies of 'a'.
        String long1025 = new String(new char[1025]).replace('\0', 'a');
        Bundle normal = bundleOf("text_s", long1025);
        assertTrue(EventValidator.validateEvent(84048757, normal));
        // For 84048757 the overlong value is replaced by "overlong_value_" followed by its length,
        // 1025, while 84047221 below keeps it unchanged.
        assertEquals("overlong_value_1025", normal.getString("text"));
        Bundle custom = bundleOf("text_s", long1025);
        assertTrue(EventValidator.validateEvent(84047221, custom));
        assertEquals(long1025, custom.getString("text"));
        Bundle many = new Bundle();
        // 61 keys fail validation by returning false.
        for (int i = 0; i < 61; i++) {
            many.putString("k" + i + "_s", "v");
        }
        assertFalse(EventValidator.validateEvent(84048757, many));
        try {
            // A 61-character key name plus "_s" throws AlexException instead of returning false.
            EventValidator.validateEvent(84048757, bundleOf(new String(new char[61]).replace('\0', 'k') + "_s", "v"));
            fail();
        } catch (AlexException expected) {
        }
    }

    private static Bundle bundleOf(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    /** The request size counts bytes written directly and through the output stream. */
    @Test
    public void requestBodyCountsEveryByteWritten() throws Exception {
        ByteArrayOutputStream network = new ByteArrayOutputStream();
        // The counting sink wraps a buffered sink over an in-memory byte stream, so what arrives
        // and what is counted can be compared.
        ZeusRequestBody.CountingBufferedSink sink =
                new ZeusRequestBody.CountingBufferedSink(Okio.buffer(Okio.sink(network)));
        sink.write(new byte[20000]);
        sink.outputStream().write(new byte[20000]);
        sink.flush();
        // 20000 bytes written directly plus 20000 through outputStream make 40000, both on the
        // stream and in the count.
        assertEquals(40000, network.size());
        assertEquals(40000, sink.getByteCount());
    }

    /** A body that fails to build fails its pre-build instead of leaving an empty body to send. */
    @Test(expected = ZeusRequestBuildFailException.class)
    public void bodyThatFailsToBuildFailsItsPreBuild() throws Exception {
        // Only supportPreBuildBody and buildBodyContent shape the case: pre-build is on and
        // building throws; the other overrides just make the request complete. The expected
        // exception has to come out of preBuildBody.
        new XalProtocolRequest(RuntimeEnvironment.getApplication(), "test") {
            @Override
            public boolean supportPreBuildBody() {
                return true;
            }

            @Override
            public byte getProtocolVersion() {
                return 1;
            }

            @Override
            public byte[] buildBodyContent() throws IOException {
                throw new ZeusRequestBuildFailException("no body");
            }

            @Override
            public byte getXORKey() {
                return 0;
            }

            @Override
            public String getServerUrl() {
                return "http://127.0.0.1:18190/test";
            }
        }.preBuildBody();
    }

    /** The server's log id header names the request in its session. */
    @Test
    public void logIdIsTakenFromTheResponseHeader() {
        ZeusRequestSession session = new ZeusRequestSession(RuntimeEnvironment.getApplication());
        // A 200 response with the header logId "l-42" is fed to the session as if received, and
        // getLogId returns that value.
        session.onReceiveResponse(new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").header("logId", "l-42").build());
        assertEquals("l-42", session.getLogId());
    }
}
