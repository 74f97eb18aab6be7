/*
 * Tests that values synced from the cloud reach the readers that other SDKs use:
 * WrapperXalContext, CloudServiceImpl, the status collectors and AppUpdateHelper. One module, one
 * prop file and one update record are served, and the test waits until both the module key and the
 * file arrive.
 */
package org.dorravio.library;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.dorralor.impl.CloudServiceImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvabex.common.env.LibrarySupply;
import org.obvabex.common.impl.WrapperXalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the other SDKs read from cloud config (WrapperXalContext, CloudService, the status
 * collector, the update records Nox reads through AppUpdateHelper).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServicesTest {

    @Test
    public void otherSdksReadTheSyncedValues() throws Exception {
        // odin.prop does not end in .properties, so it is served as a file rather than a module.
        CloudStandIn.start("core.properties", "CG7HEAM=on\nmax_retry=3\n", "odin.prop", "interval=30\n",
                "updates/com.sylatec.library.properties", "versionCode=99\ntitle=New levels\n");
        CloudStandIn.await(() -> "3".equals(WrapperXalContext.getCloudAttribute("max_retry", null))
                && Cloud.getCloudFile("odin.prop") != null);
        CloudServiceImpl service = new CloudServiceImpl();
        assertEquals(3, service.getInt("max_retry", 0));
        // getPropInt reads the key interval from inside the file and parses it as 30.
        assertEquals(30, service.getPropInt("odin.prop", "interval", 0));
        assertEquals("30", WrapperXalContext.getCloudPropFileAttribute("odin.prop", "interval", null));

        Bundle status = new Bundle();
        // Every registered collector fills the same bundle, and the CG7HEAM value from the synced
        // module must end up in it.
        for (LibrarySupply.AlexStatusCollector collector : LibrarySupply.getAlexStatusCollector()) {
            collector.onCollectStatus(status, RuntimeEnvironment.getApplication());
        }
        assertEquals("on", status.getString("CG7HEAM"));

        AppUpdateInfo update = AppUpdateHelper.getAppUpdateInfos(RuntimeEnvironment.getApplication()).get(0);
        assertEquals("com.sylatec.library", update.getPackageName());
        assertEquals(99, update.getVersionCode());
        assertEquals("New levels", update.getTitle());
    }
}
