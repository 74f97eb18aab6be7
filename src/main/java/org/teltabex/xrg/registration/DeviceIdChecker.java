package org.teltabex.xrg.registration;

import android.content.SharedPreferences;

import java.util.List;

import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.impl.RegistrationHelper;
import org.obvabex.common.utils.TelephonyUtil;

public class DeviceIdChecker extends IdChecker implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG = "org.teltabex.xrg.a.g";

    @Override
    public String getPrefName() {
        return TelephonyUtil.getSharePrefName(BaseXalContext.getContext());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if(null != key && key.equals(TelephonyUtil.DEVICE_ID)) {
            onIdChanged();
        }
    }

    @Override
    public boolean isCompleted() {
        return RegistrationHelper.containsKey("nrf_act_has_device_id");
    }

    /**
     * Blocks for up to about 6 s (6 tries, 1 s sleep each), so call it off the main thread. It
     * stops as soon as the marker key exists.
     */
    @Override
    public void pollForId() {
        int count = 6;
        while (count > 0) {
            count--;
            if (isCompleted()) {
                return;
            }

            List<String> idList = ReportManager.getInstance().getDeviceInfo().getPhoneIdList();
            if(idList == null || idList.isEmpty()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt skips the rest of the sleep and goes straight to the next try.
                    // The interrupt flag stays cleared.
                    continue;
                }
            } else {
                // The marker is written before the report, so a later or concurrent poll stops at
                // isCompleted and does not report twice.
                RegistrationHelper.putLong("nrf_act_has_device_id", 1);
                ReportManager.report(ActionNames.DEVICE_POLL, "");
                break;
            }
        }

    }
}
