/*
 * Runs the push SDK end to end inside Robolectric against the shared StandInServer. setUp writes
 * push meta-data and a launcher activity into the host's package info, clears
 * BaseXalContext.initialized and runs SylaTecInitProvider so the SDK starts on this test's
 * application. Each test then feeds Firebase messaging intents into FCMService through deliver. It
 * polls with await until the SDK's asynchronous work shows up in key-value storage, in the
 * server's received lines or in the shadow NotificationManager. Tests run in name order, a_ to d_,
 * because of NAME_ASCENDING.
 */
package com.peltevio.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.peltevio.sdk.push.fcm.FCMService;
import com.peltevio.sdk.push.mgr.PushKeyValueHelper;
import com.peltevio.sdk.push.ui.PushTransferActivity;
import com.sylatec.library.SylaTecInitProvider;
import com.sylatec.library.SylaTecSDK;
import com.sylatec.stubs.StandInServer;

import org.junit.Before;
import org.obvabex.common.impl.BaseXalContext;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Push started by the SDK's start from the host's meta-data; a token from the Firebase
 * stand-in bound at the push server stand-in; a message parsed, shown, and handed to the game on a
 * tap; a big card shown with its picture.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PushTest {
    /** The game's launcher activity. */
    public static class Game extends Activity {
    }

    /**
     * Card style 2 with an action link. Test b expects the notification title "Daily gift" and
     * expects this exact string back from takeLatestPUSHMessageBody, so changing the body means
     * changing both asserts.
     */
    private static final String BODY = "{\"card_style\":2,\"title\":\"Daily gift\",\"description\":\"Come and take it\","
            + "\"action_main\":\"xapplink://game/gift\"}";

    private Application app;
    /**
     * One instance is shared by the whole process; its received list collects the request lines
     * the SDK sent to it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.shared();
        // The host's manifest: push meta-data and a launcher activity.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The shadow package info may carry no meta-data bundle, and putString on a null bundle
        // would throw.
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        // Test a looks for this appId, "7", in the bind request. Tests b to d send messageType
        // "3", the same value as PUSH_TO_TYPE, while test c's type "4" must show nothing.
        info.applicationInfo.metaData.putString("PUSH_APP_ID", "7");
        info.applicationInfo.metaData.putString("PRODUCT_APP_ID", "42");
        info.applicationInfo.metaData.putString("PUSH_TO_TYPE", "3");
        // Game gets a MAIN/LAUNCHER filter so a launch intent resolved from the package manager
        // names it; test b asserts that.
        ComponentName game = new ComponentName(app, Game.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        // The SDK keeps its application a process: the start takes this test's one.
        BaseXalContext.initialized = false;
        // Runs the provider's create the way a process start would; it reads the meta-data above,
        // so it has to come after those puts.
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.SylaTecInitProvider");
    }

    /**
     * Polls up to 100 rounds, sleeping 50 ms after each miss. Each round first drains the main
     * looper, then asks check; any non-null result other than Boolean.FALSE ends the wait. On
     * timeout it returns null rather than failing, which test c needs to prove that nothing was
     * shown.
     */
    private <T> T await(Callable<T> check) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void deliver(Intent intent) {
        // Creates the service and starts it with flags 0 and start id 1, as the system would on a
        // delivery; the intent's action decides whether it is a token or a message.
        Robolectric.buildService(FCMService.class, intent).create().startCommand(0, 1);
    }

    private Intent message(String id, String body, String type) {
        // Every message carries the same id twice, the current time, module "1" and a validtime of
        // "3600"; test c varies the id, the type and validtime to build its bad cases.
        return new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("google.message_id", id)
                .putExtra("time", String.valueOf(System.currentTimeMillis()))
                .putExtra("messageId", id).putExtra("module", "1").putExtra("body", body)
                .putExtra("validtime", "3600").putExtra("messageType", type);
    }

    private Notification awaitNotification() throws Exception {
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return await(new Callable<Notification>() {
            @Override
            public Notification call() {
                // An empty list maps to null so await keeps polling; otherwise the first posted
                // notification is the result.
                return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
            }
        });
    }

    /** A new token is bound at the push server and kept as bound. */
    @Test
    public void a_newTokenIsBoundAtThePushServer() throws Exception {
        // A token event carries the new token in the "token" extra.
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "tok-p1"));
        String bound = await(new Callable<String>() {
            @Override
            public String call() {
                String token = PushKeyValueHelper.get(app, PushKeyValueHelper.KEY_FCM_TOKEN);
                // Returning null until the stored token equals "tok-p1" keeps await polling past
                // any earlier value.
                return "tok-p1".equals(token) ? token : null;
            }
        });
        assertEquals("tok-p1", bound);
        boolean sent = false;
        for (String line : server.received) {
            // With |= a single matching line is enough: a bind line holding both the token and the
            // appId from setUp.
            sent |= line.startsWith("push bind ") && line.contains("\"registrationId\":\"tok-p1\"") && line.contains("\"appId\":\"7\"");
        }
        assertTrue(sent);
    }

    /** A message is shown; its tap opens the game, which takes the push body once. */
    @Test
    public void b_messageIsShownAndItsTapHandsTheBodyToTheGame() throws Exception {
        deliver(message("m-1", BODY, "3"));
        Notification n = awaitNotification();
        assertNotNull(n);
        assertEquals("Daily gift", n.extras.getString(Notification.EXTRA_TITLE));

        // Sending the content intent stands for the tap; the shadow application records the
        // activity it starts instead of running it.
        n.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent transfer = shadowOf(app).getNextStartedActivity();
        assertEquals(PushTransferActivity.class.getName(), transfer.getComponent().getClassName());
        // Robolectric starts no activity on its own, so each hop is built by hand; creating the
        // transfer activity makes it start the launcher activity read next.
        Robolectric.buildActivity(PushTransferActivity.class, transfer).create();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(Game.class.getName(), launch.getComponent().getClassName());
        Activity game = Robolectric.buildActivity(Game.class, launch).create().get();
        assertEquals(BODY, SylaTecSDK.takeLatestPUSHMessageBody(game));
        // The second take returns the empty string, so the body is handed over once.
        assertEquals("", SylaTecSDK.takeLatestPUSHMessageBody(game));
    }

    /** A message delivered twice, or one of another type or with no number where one is due, shows nothing. */
    @Test
    public void c_duplicateOtherTypeAndBadMessagesShowNothing() throws Exception {
        // The first delivery of m-2 must show, so that later silence is down to the message and
        // not to the setup.
        deliver(message("m-2", BODY, "3"));
        assertNotNull(awaitNotification());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing the list lets the next awaitNotification see only what the three bad deliveries
        // post.
        nm.cancelAll();
        deliver(message("m-2", BODY, "3"));
        deliver(message("m-3", BODY, "4"));
        deliver(message("m-4", BODY, "3").putExtra("validtime", "soon"));
        // Null here means that none of the three posted anything during the whole of await's wait.
        assertNull(awaitNotification());
    }

    /** A big-card message whose image the file server serves is shown as a big-picture notification. */
    @Test
    public void d_bigCardIsShownWithItsPicture() throws Exception {
        // The body's big_image URL points at files/push/gift.png under the server's address, so
        // the picture is written into server.dataDir at that path.
        File png = new File(server.dataDir, "files/push/gift.png");
        png.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        deliver(message("m-5", "{\"card_style\":1,\"title\":\"Big gift\",\"description\":\"Open it\","
                + "\"big_image\":\"http://127.0.0.1:18190/files/push/gift.png\"}", "3"));
        Notification n = awaitNotification();
        assertNotNull(n);
        // For card style 1 the title lands in EXTRA_TITLE_BIG and the description in
        // EXTRA_SUMMARY_TEXT.
        assertEquals("Big gift", n.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals("Open it", n.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
        // A width of 64, the width of the written image, shows the fetched picture is the one
        // attached.
        assertEquals(64, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
    }
}
