package com.sylatec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sylatec.stubs.StandInServer;
import com.zalrelin.core.FantasyCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.zalrelin.core.dao.FantasyDao;
import org.robolectric.RuntimeEnvironment;

/** Consent stored, read back and reported to the stand-in; the consent core's start. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Test
    public void playerWithdrawsConsentAndTheChoiceIsReported() throws Exception {
        StandInServer server = StandInServer.shared();
        server.received.clear();
        Robolectric.setupContentProvider(SylaTecInitProvider.class, "com.sylatec.library.SylaTecInitProvider");

        // Outside Europe the start agreed for the player, and the consent core's start imported
        // every entry of its asset as agreed.
        assertFalse(SylaTecSDK.isEurope());
        assertTrue(SylaTecSDK.isPersonalizedAdEnable());
        RegistrationTest.await(() -> RegistrationTest.received(server, "gdpr:") != null);
        assertEquals(1, FantasyCore.getInstance().getStorage().getItemStatus("FDS_1001", "MDS_2001"));
        assertEquals(1, FantasyCore.getInstance().getStorage().getItemStatus("FDS_1001", "MDS_2003"));

        server.received.clear();
        SylaTecSDK.setPersonalizedAdAgree(false);
        assertFalse(SylaTecSDK.isPersonalizedAdEnable());
        RegistrationTest.await(() -> RegistrationTest.received(server, "gdpr:") != null);
        String report = RegistrationTest.received(server, "gdpr:");
        System.out.println("Consent report: " + report);
        assertNotNull(report);
    }

    /** A safe flag that was never set reads as the caller's default. */
    @Test
    public void safeFlagNeverSetReadsTheDefault() {
        assertTrue(new FantasyDao().getSafeBoolean(RuntimeEnvironment.getApplication(), "flag_never_set", true));
    }
}
