/*
 * Exercises the SDK's static facade after a full start. Each test's setup writes manifest
 * meta-data, empties the analytics libraries' recorded event lists and creates
 * SylaTecInitProvider, whose onCreate reads that meta-data and starts the sub-SDKs. Tests then
 * call SylaTecSDK, SylatecSDKJSAPI or AdjustWrapper and check three things: what reached the
 * libraries' recorded state, which intents were started from the foreground activity or the
 * application, and how JSON parameter arrays become maps and bundles. Sharing needs an activity in
 * front, so tests that share first build one through an ActivityController.
 */
package com.sylatec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.belrivex.PUUIDMgr;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.lachesis.daemon.LachesisDaemonSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvabex.common.XalContext;
import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.utils.MccUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.syvorix.libadt.AdjustWrapper;

import java.util.Arrays;
import java.util.HashMap;

/** Facade calls a game makes after the SDK started. */
@RunWith(RobolectricTestRunner.class)
public class FacadeTest {
    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // These are the keys the start reads from applicationInfo.metaData: the Flurry key, the
        // Facebook application id, and the Adjust token that adjustManagerAndPuuid later expects
        // in the Adjust config.
        Bundle meta = new Bundle();
        meta.putString("FLURRY_API_KEY", "flurry-key");
        meta.putString("com.facebook.sdk.ApplicationId", "fb-app");
        meta.putString("com.adjustX.sdk.appToken", "adjust-token");
        // The bundle goes into the package info Robolectric serves, so it must be set before the
        // provider is created below; otherwise the start would see no Flurry key and
        // relaysReachTheirStandIns could not find flurry-key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // The recorded lists and Adjust's config are static fields, so they are emptied here and
        // each test's assertions see only its own calls.
        FlurryAgent.sLoggedEvents.clear();
        AppEventsLogger.sLoggedEvents.clear();
        Adjust.sTrackedEvents.clear();
        Adjust.sConfig = null;
        // Each test has its own Application: the start installs the common context anew for it.
        BaseXalContext.initialized = false;
        // Creating the provider runs its onCreate, the SDK start, which every test below relies
        // on.
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.SylaTecInitProvider");
    }

    /** Share text through the chooser from the foreground activity; openURL loads the page in the web activity. */
    @Test
    public void shareTextAndOpenUrl() {
        // setup() drives the activity to resumed, which makes it the foreground activity that
        // shareText starts its chooser from.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        SylaTecSDK.shareText("Share with", "Subject", "Some text");
        // The chooser is started from the activity, not the application, so it is read from the
        // activity's shadow.
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The ACTION_SEND intent travels inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Some text", send.getStringExtra(Intent.EXTRA_TEXT));

        SylaTecSDK.openURL("https://www.sylatec.example/help");
        // openURL starts the web activity from the application context, so this intent is read
        // from the application's shadow.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(SylaTecWebActivity.class.getName(), web.getComponent().getClassName());
        // A non-null resolution shows that SylaTecWebActivity is declared in the merged manifest.
        assertTrue(app.getPackageManager().resolveActivity(web, 0) != null);
        Activity page = Robolectric.buildActivity(SylaTecWebActivity.class, web).setup().get();
        // The test finds the WebView as the first child of the activity's content frame.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.sylatec.example/help", shadowOf(webView).getLastLoadedUrl());
        controller.pause().stop().destroy();
    }

    /** The start and the relays reach the Flurry, Facebook, Lachesis and Adjust stand-ins with their parameters. */
    @Test
    public void relaysReachTheirStandIns() {
        // The start in setup set these three: the Flurry key comes from the FLURRY_API_KEY
        // meta-data, and the daemon SDK records the application it was started for.
        assertEquals("flurry-key", FlurryAgent.sApiKey);
        assertTrue(FacebookSdk.isInitialized());
        assertEquals(app, LachesisDaemonSDK.sStartedFor);

        // Each array element is an object with a key and a value. Flurry receives them as a string
        // map, so the number 3 arrives as "3".
        SylatecSDKJSAPI.logByFlurry("level_up", "[{\"key\":\"level\",\"value\":3}]");
        // For Facebook the same array becomes a Bundle that keeps the types: 1.5 is read back as a
        // float and true as a boolean.
        SylatecSDKJSAPI.logByFacebook("fb_purchase", "[{\"key\":\"price\",\"value\":1.5},{\"key\":\"ok\",\"value\":true}]");
        // Adjust must be started before logByAdjust, because relayAndShareRules shows that events
        // sent earlier are dropped.
        AdjustWrapper.initAdJustSdk();
        SylatecSDKJSAPI.logByAdjust("abc123");

        // The newest Flurry entry is taken; each entry is an array holding the event name and its
        // parameter map.
        Object[] flurry = FlurryAgent.sLoggedEvents.get(FlurryAgent.sLoggedEvents.size() - 1);
        assertEquals("level_up", flurry[0]);
        assertEquals("3", ((HashMap<?, ?>) flurry[1]).get("level"));
        Object[] facebook = AppEventsLogger.sLoggedEvents.get(0);
        assertEquals("fb_purchase", facebook[0]);
        assertEquals(1.5f, ((Bundle) facebook[1]).getFloat("price"), 0f);
        assertTrue(((Bundle) facebook[1]).getBoolean("ok"));
        // Exactly one event token was tracked: the one sent after initAdJustSdk.
        assertEquals(Arrays.asList("abc123"), Adjust.sTrackedEvents);

        // The SIM operator is set to 26201 and MccUtil is reset before the read, so the country
        // code comes from this operator; the test expects de.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("26201");
        MccUtil.reset();
        assertEquals("de", SylatecUtils.getMccCountryCode());
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // The resolution string is the width, an x, then the height in pixels, for example
        // 1080x1920.
        assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, SylaTecSDK.getResolution());
    }

    /** The Adjust manager starts Adjust with the manifest token and follows the activities; PUUIDs are kept. */
    @Test
    public void adjustManagerAndPuuid() {
        // initAdJustSdk builds the config from the com.adjustX.sdk.appToken meta-data set in
        // setup, with the production environment and a delayStart of 8.
        AdjustWrapper.initAdJustSdk();
        assertEquals("adjust-token", Adjust.sConfig.appToken);
        assertEquals("production", Adjust.sConfig.environment);
        assertEquals(8, Adjust.sConfig.delayStart, 0);
        // The common context's client id is registered as the xclient_id session callback
        // parameter.
        assertEquals(XalContext.getClientId(), Adjust.sSessionCallbackParameters.get("xclient_id"));
        // Resuming a new activity marks Adjust as resumed and pausing it clears the mark, so the
        // manager follows the activity lifecycle.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(Adjust.sResumed);
        controller.pause();
        assertFalse(Adjust.sResumed);

        assertEquals("", PUUIDMgr.getPUUIDInfoStr(app));
        // The JSON info string is stored for the application and read back unchanged.
        PUUIDMgr.updatePUUIDInfo(app, "{\"puuid\":\"p-1\"}");
        assertEquals("{\"puuid\":\"p-1\"}", PUUIDMgr.getPUUIDInfoStr(app));
    }

    /** Flurry relays need FLURRY_API_KEY at start; Adjust drops events before it started; JSON parameters of an unsupported type throw; share needs an activity in front, and posts to it from other threads. */
    @Test
    public void relayAndShareRules() throws Exception {
        // With the flag cleared, logByFlurry sends nothing. logByAdjust here comes before any
        // initAdJustSdk, so Adjust keeps nothing.
        SylaTecInitProvider.FLURRY_ENABLE = false;
        SylaTecSDK.logByFlurry("ignored");
        SylaTecSDK.logByAdjust("early");
        assertTrue(FlurryAgent.sLoggedEvents.stream().noneMatch(e -> "ignored".equals(e[0])));
        assertTrue(Adjust.sTrackedEvents.isEmpty());

        // Text that is not JSON yields an empty bundle rather than an exception.
        assertTrue(SylatecSDKJSAPI.convertJson2Bundle("not json").isEmpty());
        try {
            // An array value is not a supported parameter type, so the conversion throws
            // IllegalArgumentException and nothing is logged.
            SylatecSDKJSAPI.logByFacebook("fb", "[{\"key\":\"k\",\"value\":[1]}]");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertTrue(AppEventsLogger.sLoggedEvents.isEmpty());

        // No activity has been built yet in this test, so with nothing in front the share starts
        // nothing.
        SylaTecSDK.shareText("Share with", null, "text");
        assertNull(shadowOf(app).getNextStartedActivity());

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Called off the main thread, shareText posts the chooser to the main looper instead of
        // starting it at once. The empty subject leaves EXTRA_SUBJECT out.
        Thread worker = new Thread(() -> SylaTecSDK.shareText("Share with", "", "from a worker"));
        worker.start();
        worker.join();
        assertNull(shadowOf(controller.get()).peekNextStartedActivity());
        // Running the main looper delivers the posted share.
        ShadowLooper.idleMainLooper();
        Intent send = shadowOf(controller.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertFalse(send.hasExtra(Intent.EXTRA_SUBJECT));
        assertEquals("from a worker", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** JSON parameters: a number past the int range is kept as a long, a null value is left out. */
    @Test
    public void jsonParametersTakeLongsAndSkipNulls() {
        // 3000000000 exceeds Integer.MAX_VALUE (2147483647), so the value is stored as a long; the
        // null value adds no key.
        Bundle params = SylatecSDKJSAPI.convertJson2Bundle(
                "[{\"key\":\"t_l\",\"value\":3000000000},{\"key\":\"n_s\",\"value\":null}]");
        assertEquals(3000000000L, params.getLong("t_l"));
        assertFalse(params.containsKey("n_s"));
    }
}
