package com.sylatec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sylatec.stubs.StandInServer;
import com.zalrelin.core.FantasyCore;
import com.zalrelin.core.IFantasyStorage;
import com.zalrelin.core.sync.FantasySyncer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.zalrelin.core.dao.FantasyDao;
import org.robolectric.RuntimeEnvironment;

/** Consent stored, read back and its report to the stand-in; the consent core's start. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Test
    public void playerWithdrawsConsentAndTheUnsealedReportStaysPending() throws Exception {
        StandInServer server = StandInServer.shared();
        server.received.clear();
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.SylaTecInitProvider");

        // Outside Europe the start agreed for the player, and the consent core's start imported
        // every entry of its asset as agreed.
        assertFalse(SylaTecSDK.isEurope());
        assertTrue(SylaTecSDK.isPersonalizedAdEnable());
        IFantasyStorage storage = FantasyCore.getInstance().getStorage();
        RegistrationTest.await(() -> storage.getItemStatus("FDS_1001", "MDS_2001") == 1
                && storage.getItemStatus("FDS_1001", "MDS_2003") == 1);
        assertEquals(1, storage.getItemStatus("FDS_1001", "MDS_2001"));
        assertEquals(1, storage.getItemStatus("FDS_1001", "MDS_2003"));

        SylaTecSDK.setPersonalizedAdAgree(false);
        assertFalse(SylaTecSDK.isPersonalizedAdEnable());
        // The report is sealed with the server's public key, which this build does not hold
        // (Encrypter.PUB_KEY_BYTES is empty): the upload fails, no empty envelope goes out, and
        // the choice stays pending for a later try.
        assertFalse(FantasySyncer.tryUpload(RuntimeEnvironment.getApplication()));
        assertFalse(storage.getItemsNotUpload().isEmpty());
        assertNull(RegistrationTest.received(server, "gdpr:"));
    }

    /** A safe flag that was never set reads as the caller's default. */
    @Test
    public void safeFlagNeverSetReadsTheDefault() {
        assertTrue(new FantasyDao().getSafeBoolean(RuntimeEnvironment.getApplication(), "flag_never_set", true));
    }
}
