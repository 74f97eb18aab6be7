package com.miralor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;

import com.miralor.update.UpdateInfoStore;
import com.sylatec.stubs.StandInServer;

import org.dorravio.library.AppUpdateHelper;
import org.dorravio.library.cache.model.PluginInfo;
import org.dorravio.library.store.CacheDatabaseManager;
import org.obvabex.common.utils.Hex;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/** Update data and APKs as the stand-ins hand them to the update tests, and waits on what they cause. */
final class UpdateStandIn {
    /** Serves an APK and stores its update record as the cloud file sync does (PluginInfo rows, then
     * AppUpdateHelper.onUpdateDataReceived), with the APK's MD5 and the action (deep link) given. */
    static byte[] offer(Application app, int versionCode, int flags, String action) throws Exception {
        byte[] apk = apk(versionCode);
        String md5 = Hex.encodeHexString(MessageDigest.getInstance("MD5").digest(apk));
        String[] columns = {"p", "vn", "vc", "d_u", "d_m", "d_s", "m_d", "t1", "t2", "i_u", "b", "a", "f", "ts",
                "n_i_u", "n_t1", "n_t2", "a_l", "a_i", "s"};
        MatrixCursor row = new MatrixCursor(columns);
        row.addRow(new Object[]{app.getPackageName(), "2.0", versionCode,
                "http://127.0.0.1:18190/files/u/game-" + versionCode + ".apk", md5, apk.length, md5,
                "New version", "Game", null, "Better levels", null, flags, System.currentTimeMillis(),
                null, "Update ready", "Tap to install", "Update", null, action});
        row.moveToFirst();
        CacheDatabaseManager.INSTANCE.saveKeys(Collections.singletonList(new PluginInfo(row)));
        AppUpdateHelper.onUpdateDataReceived(app, false, apk.length);
        // NoxCore stores the record on its own thread.
        for (int i = 0; i < 100 && UpdateInfoStore.load(app, app.getPackageName()).versionCode != versionCode; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return apk;
    }

    private static byte[] apk(int versionCode) throws Exception {
        byte[] apk = new byte[50_000];
        new Random(versionCode).nextBytes(apk);
        File file = new File(StandInServer.shared().dataDir, "files/u/game-" + versionCode + ".apk");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), apk);
        return apk;
    }

    /** Serves an APK and its update record from the cloud stand-in's data (cloud/updates/<package>.properties)
     * for the file sync of the SDK's next start; returns the record file, for the test to remove. */
    static File serve(Application app, int versionCode, int flags, String action) throws Exception {
        byte[] apk = apk(versionCode);
        String md5 = Hex.encodeHexString(MessageDigest.getInstance("MD5").digest(apk));
        File record = new File(StandInServer.shared().dataDir, "cloud/updates/" + app.getPackageName() + ".properties");
        record.getParentFile().mkdirs();
        Files.write(record.toPath(), ("versionCode=" + versionCode + "\nversionName=2.0\ndownloadUrl=http://127.0.0.1:18190/files/u/game-"
                + versionCode + ".apk\ndownloadMd5=" + md5 + "\nmd5=" + md5 + "\ndownloadSize=" + apk.length
                + "\ntitle=New version\nbrief=Better levels\nnightTitle=Update ready\nnightSubtitle=Tap to install\n"
                + "actionLabel=Update\nflags=" + flags + "\n" + (action == null ? "" : "signature=" + action + "\n")).getBytes(StandardCharsets.UTF_8));
        // The sync's times need the wall clock (Robolectric's starts near 0); the network state is granted at install.
        ShadowSystemClock.advanceBy(Duration.ofMillis(Instant.now().toEpochMilli()));
        shadowOf(app).grantPermissions("android.permission.ACCESS_NETWORK_STATE");
        return record;
    }

    static Notification awaitNotification(Application app, int id) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Notification n = shadowOf(nm).getNotification(id);
            if (n != null) {
                return n;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The first activity started with this action or class, waiting for background work and the main looper. */
    static Intent awaitActivity(Application app, String actionOrClass) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // The main looper's clock goes on with the wait (the guide comes a second after the setting).
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (actionOrClass.equals(intent.getAction())
                        || intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

}
