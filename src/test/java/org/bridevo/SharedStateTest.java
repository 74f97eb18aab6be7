/*
 * Checks the cross-process plumbing: preferences reached through binders from the init provider
 * and from BinderService, the common context installed from a service, prop files, external
 * storage folder names, queued preference writes and DES hex round trips. Remote wraps a real
 * binder so that calls cannot shortcut to the local object and must marshal through transact, as
 * they would from another process. Tests change static fields of CoreServiceManager and
 * BaseXalContext to act as another process or a fresh start, and sIsLocalProcess is restored in a
 * finally block.
 */
package org.bridevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.sylatec.library.SylaTecInitProvider;

import org.bridevo.coreservice.BinderService;
import org.bridevo.coreservice.CoreServiceManager;
import org.bridevo.coreservice.ICoreService;
import org.bridevo.coreservice.ServiceProvider;
import org.bridevo.externalstorage.ExternalStorageUtil;
import org.bridevo.propreader.PropReader;
import org.bridevo.propreader.PropWriter;
import org.bridevo.sharedpref.ICrossProcessSharedPref;
import org.bridevo.sharedpref.RegistrationUtil;
import org.bridevo.sharedpref.SharedPref;
import org.bridevo.sharedpref.SharedPreferenceChangeListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvabex.common.XalContext;
import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.utils.CipherUtils;
import org.obvabex.common.utils.Hex;
import org.obvabex.common.utils.ProcessUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.content.SharedPreferences;
import java.util.concurrent.CountDownLatch;
import org.obvabex.common.sp.InnerSharedPref;

/** Shared state across processes, the core service, the common context, storage and props. */
@RunWith(RobolectricTestRunner.class)
public class SharedStateTest {

    /** A binder as another process holds it: no local interface, every call goes through transact and parcels. */
    static class Remote extends Binder {
        /**
         * The binder that every transaction is forwarded to.
         */
        final IBinder real;

        Remote(IBinder real) {
            this.real = real;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Returning null makes Stub.asInterface build a proxy instead of handing back the
            // local implementation.
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Forwards the already marshalled call, so arguments and replies cross through
            // Parcels.
            return real.transact(code, data, reply, flags);
        }
    }

    /** The SDK start brings up the core service; preferences written in one process are read in another through the provider's and the service's binders. */
    @Test
    public void preferencesCrossProcessesThroughTheCoreService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK start brings up the core service that the later binders come from.
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.SylaTecInitProvider");
        assertTrue(SharedPref.setStringVal(app, "k1_pref", "name", "main"));
        assertEquals("main", SharedPref.getString(app, "k1_pref", "name", null));

        // The provider's call method gs returns a Bundle holding the core service binder under bd.
        Bundle handed = app.getContentResolver().call(Uri.parse("content://" + ServiceProvider.getAuthority(app)), "gs", null, null);
        ICoreService core = ICoreService.Stub.asInterface(new Remote(handed.getBinder("bd")));
        // _shared_pref names the preference service inside the core service; both hops go through
        // Remote.
        ICrossProcessSharedPref other = ICrossProcessSharedPref.Stub.asInterface(new Remote(core.getBinder("_shared_pref")));
        assertEquals("main", other.getString("k1_pref", "name", null));
        // A write through the remote side is read back by the local SharedPref API.
        other.setInt("k1_pref", "count", 3);
        assertEquals(3, SharedPref.getInt(app, "k1_pref", "count", 0));

        // BinderService also hands out a core service, reached here without the provider.
        IBinder bound = Robolectric.buildService(BinderService.class).create().get().onBind(new Intent());
        ICoreService viaService = ICoreService.Stub.asInterface(new Remote(bound));
        ICrossProcessSharedPref third = ICrossProcessSharedPref.Stub.asInterface(new Remote(viaService.getBinder("_shared_pref")));
        final List<String> changed = new ArrayList<>();
        SharedPref.registerOnSharedPreferenceChangeListener(app, "k1_pref", "name", new SharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(String prefName, String key) {
                changed.add(prefName + "/" + key);
            }
        });
        third.setString("k1_pref", "name", "other");
        assertEquals("other", SharedPref.getString(app, "k1_pref", "name", null));
        // The listener is checked only after the main looper runs, which delivers the change for
        // k1_pref/name.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("k1_pref/name"), changed);
        // An unknown service name gives null rather than an exception.
        assertNull(viaService.getBinder("no_such_service"));

        // As another process: no local registry, the core service is fetched through the provider.
        CoreServiceManager.sIsLocalProcess = false;
        // Clearing the current service and the binder cache forces the next read to fetch the core
        // service anew through the provider.
        CoreServiceManager.currentService = null;
        CoreServiceManager.binderCache.clear();
        try {
            assertEquals(3, SharedPref.getInt(app, "k1_pref", "count", 0));
            assertNotNull(CoreServiceManager.currentService);
        } finally {
            // Restored even if an assertion fails, so later code runs as the local process.
            CoreServiceManager.sIsLocalProcess = true;
        }
    }

    /** The common context: ensureInstalled from a service, versions, process and persist process, app id from meta-data, channel. */
    @Test
    public void commonContextFromAnyComponent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resets the installed flag and the process type so ensureInstalled runs from scratch.
        BaseXalContext.initialized = false;
        BaseXalContext.processType = 0;
        // Installing from a Service shows that the application is found from a component other
        // than the Application itself.
        BaseXalContext.ensureInstalled(Robolectric.buildService(BinderService.class).create().get());
        assertEquals(app, BaseXalContext.getApplication());
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode, BaseXalContext.getVersionCode());
        assertEquals(app.getPackageName(), ProcessUtil.getCurrentProcessName());
        // The current process has the package's name, and the context counts it as the persist
        // process.
        assertTrue(BaseXalContext.isPersistProcess());

        Bundle meta = new Bundle();
        meta.putString(BaseXalContext.metaAppIdKey, "app-42");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // Clearing the cached app id makes getAppId read the meta-data just set.
        BaseXalContext.appId = null;
        assertEquals("app-42", BaseXalContext.getAppId());
        // A channel set through RegistrationUtil is the one the common context reports.
        RegistrationUtil.setChannelId(app, "store_a");
        assertEquals("store_a", XalContext.getChannelId());
    }

    /** Prop files: the newer copy wins, a corrupt one reads as null; storage folder names are generated once and kept. */
    @Test
    public void propFilesAndStorageNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] data = "attribute=1".getBytes(StandardCharsets.UTF_8);
        // The timestamp is written in milliseconds, and getLatestTimestamp gives seconds:
        // 1500000000123 / 1000 = 1500000000, with the remainder dropped.
        assertTrue(new PropWriter(app, "c.p2").setTimestamp(1500000000123L).setData(data, 0, data.length).write());
        assertEquals(1500000000, PropReader.getLatestTimestamp(app, "c.p2"));
        ByteBuffer read = PropReader.openLatest(app, "c.p2");
        assertEquals("attribute=1", new String(read.array(), StandardCharsets.UTF_8));

        File file = app.getFileStreamPath("c.p2");
        byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
        // Flipping one bit of the stored file makes openFile return null instead of altered data.
        bytes[8] ^= 1;
        java.nio.file.Files.write(file.toPath(), bytes);
        assertNull(PropReader.openFile(app, "c.p2"));

        File dir = ExternalStorageUtil.getStorageDirectory(app, "cache");
        // The generated names are 5 characters for the folder and 9 for its parent. A second call
        // returns the same folder, and the root name is kept in the storage preference.
        assertEquals(5, dir.getName().length());
        assertEquals(9, dir.getParentFile().getName().length());
        assertEquals(dir, ExternalStorageUtil.getStorageDirectory(app, "cache"));
        assertNotNull(SharedPref.getString(app, "storage", "root", null));
    }

    /** A key removed by apply reads as gone while the write is still queued. */
    @Test
    public void aKeyRemovedByApplyReadsAsGoneBeforeTheWriteFlushes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = InnerSharedPref.getSharedPreferences(app, "removed_key_test");
        // k is stored with commit before the apply thread is blocked.
        prefs.edit().putString("k", "old").commit();
        CountDownLatch gate = new CountDownLatch(1);
        // Holds the single apply thread, so the removal is still pending when it is read.
        InnerSharedPref.getExecutor().execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        try {
            // apply queues the removal behind the blocked task, yet the read must already see the
            // key as gone.
            prefs.edit().remove("k").apply();
            assertNull(prefs.getString("k", null));
        } finally {
            gate.countDown();
        }
    }

    /** The hex text of DES cipher bytes decrypts back to the plain text. */
    @Test
    public void desHexTextDecryptsToThePlainText() {
        String key = CipherUtils.getDesKey(8);
        // DES_encrypt returns bytes but DES_decrypt takes hex text, so the bytes are hex-encoded
        // in between.
        String hex = Hex.encodeHexString(CipherUtils.DES_encrypt("save slot 3", key));
        assertEquals("save slot 3", CipherUtils.DES_decrypt(hex, key));
    }
}
