package org.teltabex.xrg.registration;

import android.content.SharedPreferences;
import android.text.TextUtils;

import org.teltabex.xrg.shumeng.ShumengIdProvider;
import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.impl.RegistrationHelper;

public class ShumengIdChecker extends IdChecker implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public String getPrefName() {
        return BaseXalContext.getContext().getPackageName() + "_dna";
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if (key != null && key.equals("device_id")) {
            onIdChanged();
        }
    }

    @Override
    public boolean isCompleted() {
        return RegistrationHelper.containsKey("nrf_act_has_shumeng_id");
    }

    /**
     * Same limit as the device id poll: at most 6 tries about 1 s apart, so up to about 6 s of
     * blocking. It returns once the marker key exists.
     */
    @Override
    public void pollForId() {
        int count = 6;
        while (count > 0) {
            count--;
            if (isCompleted()) {
                break;
            }

            String shumengId = ShumengIdProvider.getShumengId(BaseXalContext.getContext());
            if (TextUtils.isEmpty(shumengId)) {
                try {
                    // An interrupt is swallowed and the loop keeps counting down.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            } else {
                // The marker is set before reporting, so the report is sent at most once per
                // marker.
                RegistrationHelper.putLong("nrf_act_has_shumeng_id", 1);
                ReportManager.report("shumeng_poll_bn", "");
                break;
            }
        }
    }

}
