/*
 * Tests the middleware bridge end to end and the notification helper under Robolectric. The first
 * test builds the shared bridge in the order a caller would: install the app info, add one option
 * per config class, and register each factory's service. It then initializes every SDK facade and
 * reads values back through CloudService and UserTagService. The registry tests use fresh
 * SdkBridgeImpl and BootOptionsRegistryImpl objects, so they never touch the shared bridge. The
 * notification tests post, cancel and inspect notifications through the shadowed managers, and one
 * lowers Build.VERSION.SDK_INT for its duration.
 */
package org.dorralor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.provider.Settings;

import com.miralor.Nox;
import com.sylatec.library.ACB;
import com.sylatec.library.util.Configurations;

import org.bridevo.sharedpref.SharedPref;
import org.dorralor.api.HeraCrashSdk;
import org.dorralor.api.IAlex;
import org.dorralor.api.ICloud;
import org.dorralor.api.INox;
import org.dorralor.api.ITeltabexRegister;
import org.dorralor.api.IUserTag;
import org.dorralor.api.middleware.AppInfo;
import org.dorralor.api.middleware.ISdkBridge;
import org.dorralor.api.middleware.XalSdk;
import org.dorralor.api.middleware.internal.SingleSdkBoot;
import org.dorralor.api.middleware.service.CloudService;
import org.dorralor.api.middleware.service.UnknownServiceException;
import org.dorralor.api.middleware.service.UserTagService;
import org.dorralor.config.AlexConfig;
import org.dorralor.config.BaseCrashSdkOption;
import org.dorralor.config.CloudConfig;
import org.dorralor.config.DefaultCrashSdkOption;
import org.dorralor.config.CrashSdkOption;
import org.dorralor.config.NoxInitConfig;
import org.dorralor.config.RegisterInitConfig;
import org.dorralor.factory.AlexFactory;
import org.dorralor.factory.CloudFactory;
import org.dorralor.factory.HeraCrashFactory;
import org.dorralor.factory.NoxFactory;
import org.dorralor.factory.TeltabexRegisterFactory;
import org.dorralor.factory.UserTagFactory;
import org.dorralor.internal.middleware.BootOptionsRegistryImpl;
import org.dorralor.internal.middleware.SdkBridgeImpl;
import org.dorralor.notificationhelper.bean.NotificationChannelInfo;
import org.dorralor.notificationhelper.drawable.ColorIconDrawable;
import org.dorralor.notificationhelper.notificationhelperlib.NotificationHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.teltabex.xrg.registration.ReportManager;
import org.zenlatec.analytics.AlexConfigBuilder;
import org.zenlatec.analytics.biz.AlexInitializer;

import hera.crashstore.CrashHandler;

/** The bridge as a caller uses it, and the notification helper. */
@RunWith(RobolectricTestRunner.class)
public class MiddlewareTest {

    /** Install, options, factories and services, then each facade starts its sub-SDK and the services give real values. */
    @Test
    public void bridgeCreatesFacadesAndServices() {
        Application app = RuntimeEnvironment.getApplication();
        Configurations.init(app);
        ISdkBridge bridge = XalSdk.getBridge();
        // The static initialized flag is cleared before install; the getVersionCode check further
        // down expects the 7 given to AppInfo here, so it depends on this install reaching the
        // context.
        org.obvabex.common.impl.BaseXalContext.initialized = false;
        bridge.install(new AppInfo(app, 7, "1.7", false, app.getPackageName(), 0, 0));
        // Kept in a local so the ReportManager check below can compare by identity: the register
        // SDK must hold this very object.
        final RegisterInitConfig register = new RegisterInitConfig() {
            @Override
            public String getActivateServerHost() {
                return Configurations.get("REG_URL");
            }
        };
        // Each option is keyed by its config interface, and each anonymous subclass overrides one
        // value, read from Configurations, which was initialized with the app above.
        bridge.getOptions().add(AlexConfig.class, new AlexConfig() {
            @Override
            public Class<? extends AlexConfigBuilder> getBuilderClass() {
                return ACB.class;
            }
        });
        bridge.getOptions().add(CloudConfig.class, new CloudConfig() {
            @Override
            public String getAttributeSyncUrl() {
                return Configurations.get("CLOUD_ATTRIBUTE_URL");
            }
        });
        bridge.getOptions().add(RegisterInitConfig.class, register);
        // Only empty values here: no URL, icon resource 0 and no downloader; the test only checks
        // that Nox initializes with them.
        bridge.getOptions().add(NoxInitConfig.class, new NoxInitConfig() {
            public String getOfficialUrl() { return null; }
            public int getNotificationIconRes() { return 0; }
            public com.miralor.update.NeptuneDownloader createDownloader() { return null; }
        });
        bridge.getOptions().add(CrashSdkOption.class, new BaseCrashSdkOption() {
            @Override
            public String getServerUrl(boolean testEnvironment) {
                return Configurations.get("HERA_URL");
            }
        });
        // All six factories register after every option is added, so no SDK initialized below runs
        // before its config is in the registry.
        SingleSdkBoot.wrapFactory(new AlexFactory()).registerService();
        SingleSdkBoot.wrapFactory(new CloudFactory()).registerService();
        SingleSdkBoot.wrapFactory(new NoxFactory()).registerService();
        SingleSdkBoot.wrapFactory(new TeltabexRegisterFactory()).registerService();
        SingleSdkBoot.wrapFactory(new UserTagFactory()).registerService();
        SingleSdkBoot.wrapFactory(new HeraCrashFactory()).registerService();

        assertEquals(7, org.obvabex.common.impl.BaseXalContext.getVersionCode());
        // Each facade is fetched by its interface and initialized; the static flag checked after
        // each init shows that the sub-SDK behind it started.
        bridge.getSdks().getSdk(HeraCrashSdk.class).init();
        assertTrue(CrashHandler.installed);
        bridge.getSdks().getSdk(IAlex.class).init();
        assertTrue(AlexInitializer.initialized);
        bridge.getSdks().getSdk(ICloud.class).init();
        bridge.getSdks().getSdk(INox.class).init();
        assertTrue(Nox.initialized);
        bridge.getSdks().getSdk(ITeltabexRegister.class).init();
        // The register SDK hands the RegisterInitConfig from the options straight to ReportManager
        // as its builder.
        assertSame(register, ReportManager.getInstance().builder);
        // Two lookups of the same interface return one instance, so facades are not created anew
        // per call.
        assertSame(bridge.getSdks().getSdk(IUserTag.class), bridge.getSdks().getSdk(IUserTag.class));

        CloudService cloud = bridge.getService(CloudService.class);
        // Keys the cloud never served give back the caller's default, for strings and for ints (41
        // here).
        assertEquals("fallback", cloud.getString("no_such_key", "fallback"));
        assertEquals(41, cloud.getInt("no_such_key", 41));
        // Writes lang=de into the loki_kws_pref preferences; the user tag service reads that
        // store, so it answers de rather than the default en and lists de in the map of all
        // keywords.
        assertTrue(SharedPref.setStringVal(app, "loki_kws_pref", "lang", "de"));
        UserTagService tags = bridge.getService(UserTagService.class);
        assertEquals("de", tags.getUserTagKeyWordInfo("lang", "en"));
        assertEquals("de", tags.getAllKeyWords().get("lang"));
    }

    /** Registries: the first lookup freezes the SDK registry, options freeze per key, unknown services and SDKs throw. */
    @Test
    public void registryRules() {
        // A bridge of its own, separate from the one XalSdk returns, so these rules are checked
        // from an empty state.
        SdkBridgeImpl bridge = new SdkBridgeImpl();
        bridge.getSdks().add(IUserTag.class, null);
        try {
            // Looking up an interface never added throws UnknownServiceException; this first
            // lookup also closes the SDK registry, so the add below throws IllegalStateException.
            bridge.getSdks().getSdk(ICloud.class);
            fail();
        } catch (UnknownServiceException expected) {
        }
        try {
            bridge.getSdks().add(ICloud.class, null);
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            bridge.getService(Runnable.class);
            fail();
        } catch (UnknownServiceException expected) {
        }
        // CloudService is available even on a bridge that was never installed, and it answers with
        // the default.
        assertEquals("d", bridge.getService(CloudService.class).getString("k", "d"));
        assertFalse(bridge.canRun("main", null, 0));

        BootOptionsRegistryImpl options = new BootOptionsRegistryImpl();
        DefaultCrashSdkOption fallback = new DefaultCrashSdkOption();
        // Nothing is registered yet, so the lookup returns the fallback instance itself.
        assertSame(fallback, options.getOption(CrashSdkOption.class, fallback));
        DefaultCrashSdkOption crash = new DefaultCrashSdkOption();
        options.add(CrashSdkOption.class, crash);
        assertSame(crash, options.getOption(CrashSdkOption.class));
        try {
            // A second add for a key that already has an option throws IllegalStateException.
            options.add(CrashSdkOption.class, fallback);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    /** Notification helper: channels created, a notification built and posted, cancelled one and all, channel state read, settings opened. */
    @Test
    public void notificationHelperPostsAndCancels() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No build() here: the channel exists afterwards, so setNotificationChannel alone creates
        // it on the manager.
        new NotificationHelper.Builder(app).setNotificationChannel(new NotificationChannelInfo.Builder("news", "News")
                .setImportance(NotificationManager.IMPORTANCE_LOW).setVibrationPattern(new long[]{0, 100}).build());
        NotificationChannel news = nm.getNotificationChannel("news");
        assertEquals(NotificationManager.IMPORTANCE_LOW, news.getImportance());
        assertEquals(100, news.getVibrationPattern()[1]);

        // This builder takes the channel id, so the notifications it posts go to news, as the
        // channel id check confirms.
        NotificationHelper helper = new NotificationHelper.Builder(app, "news").setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Title").setContentText("Text").setNoClear(true).build();
        helper.popNotifications(5);
        Notification posted = shadowOf(nm).getNotification(5);
        assertEquals("Title", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("news", posted.getChannelId());
        assertTrue((posted.flags & Notification.FLAG_NO_CLEAR) != 0);
        helper.popNotifications(6);
        // Posting id 6 and then cancelling 5 leaves one notification, so cancel removes only the
        // given id.
        helper.cancelNotification(5);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        helper.cancelAllNotifications();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        assertFalse(helper.isChannelClosed("news"));
        news.setImportance(NotificationManager.IMPORTANCE_NONE);
        // Re-creating the channel pushes the changed importance to the manager, and
        // isChannelClosed then reports the channel as closed.
        nm.createNotificationChannel(news);
        assertTrue(helper.isChannelClosed("news"));
        // Opens the system settings page for this channel, which the shadow application records as
        // the next started activity.
        helper.guideUserToOpenChannel("news");
        Intent settings = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("news", settings.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        // A channel with id default_channel_id exists by now, although this test never creates it
        // directly.
        assertNotNull(nm.getNotificationChannel("default_channel_id"));
    }

    /** Below API 21 the default heads-up card is drawn in a floating window and goes away with its notification. */
    @Test
    public void headsUpWindowBelowLollipop() {
        Context app = RuntimeEnvironment.getApplication();
        // Lowers the reported API level to 19 so the helper takes its pre-Lollipop path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            NotificationHelper helper = new NotificationHelper.Builder(app).setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle("Update").setContentText("A new version").setEnableHeadsViewInLowerVersion(true).build();
            // Posting id 9 must also add the floating heads-up view; idling the main looper runs
            // any work the helper posted to it.
            helper.popNotifications(9);
            ShadowLooper.idleMainLooper();
            ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
            assertEquals(1, wm.getViews().size());
            helper.cancelNotification(9);
            // Advances the main looper by a second so any delayed removal of the window runs
            // before the view count is checked again.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            assertEquals(0, wm.getViews().size());
        } finally {
            // Restored in finally so that a failed assertion does not leave API 19 set for later
            // tests in this process.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    /** An option looked up twice before anyone registers it can still be registered. */
    @Test
    public void optionLookedUpTwiceCanStillBeAdded() {
        BootOptionsRegistryImpl options = new BootOptionsRegistryImpl();
        DefaultCrashSdkOption fallback = new DefaultCrashSdkOption();
        assertSame(fallback, options.getOption(CrashSdkOption.class, fallback));
        // A second lookup with a fallback still registers nothing, so the add below succeeds.
        assertSame(fallback, options.getOption(CrashSdkOption.class, fallback));
        DefaultCrashSdkOption crash = new DefaultCrashSdkOption();
        options.add(CrashSdkOption.class, crash);
        assertSame(crash, options.getOption(CrashSdkOption.class));
    }

    /** An icon as large as its background fills it, so it is drawn. */
    @Test
    public void iconAsLargeAsItsBackgroundFillsIt() {
        ShapeDrawable icon = new ShapeDrawable();
        icon.setIntrinsicWidth(80);
        icon.setIntrinsicHeight(80);
        // The icon's intrinsic 80x80 equals the 80x80 bounds, so it is placed at offset 0 at its
        // full size.
        new ColorIconDrawable(icon, Color.RED).setBounds(0, 0, 80, 80);
        assertEquals(new Rect(0, 0, 80, 80), icon.getBounds());
    }
}
