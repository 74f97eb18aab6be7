/*
 * Baseline crash SDK settings. Server URLs are built from encoded host bytes at call time, and a
 * fixed set of six crash features is enabled. Uploads ask the user first, debug events are off,
 * and custom collectors accumulate in a list the instance keeps.
 */
package org.dorralor.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.zalronor.crash.BaseCollector;
import org.zalronor.crash.HeraCrashConfig;
import org.obvabex.common.utils.StringCodeUtils;

public class BaseCrashSdkOption implements CrashSdkOption {

    /**
     * These bytes are decoded by StringCodeUtils.decodeString only when getServerUrl runs; the
     * release one is used when testEnvironment is false.
     */
    public static final byte[] encodedReleaseHost = {54, 19, -30, 55, 87, 38, 54, 70, -26, -30, 54, -10, -42};
    public static final byte[] encodedTestHost = {54, 39, 22, 55, -122, 19, -30, 22, 7, -106, -30, 22, 7, 87, 55, 22, 7, 7, 55, -30, 54, -10, -42};

    /**
     * getCustomCollectors returns this same list, so collectors added later also show up in a
     * collection handed out earlier.
     */
    public final List<BaseCollector> customCollectors = new ArrayList<>();

    @Override
    public final Class<CrashSdkOption> getType() {
        return CrashSdkOption.class;
    }

    @Override
    public String getServerUrl(boolean testEnvironment) {
        String url;
        if (testEnvironment) {
            String host = StringCodeUtils.decodeString(encodedTestHost);
            url = String.format(Locale.US, "http://%s/report_v2.php", host);
        } else {
            String host = StringCodeUtils.decodeString(encodedReleaseHost);
            url = String.format(Locale.US, "http://%s/report_v2.php", host);
        }
        return url;
    }

    @Override
    public List<HeraCrashConfig.Feature> getEnabledFeature() {
        // Arrays.asList gives a fixed-size list, so it is copied into a fresh ArrayList on each
        // call, letting callers add or remove features without affecting later calls.
        return new ArrayList<>(Arrays.asList(HeraCrashConfig.Feature.LOGCAT, HeraCrashConfig.Feature.BUILD_PROP,
                HeraCrashConfig.Feature.CONFIGURATION, HeraCrashConfig.Feature.DISPLAY,
                HeraCrashConfig.Feature.DISK, HeraCrashConfig.Feature.ANR));
    }

    @Override
    public Collection<BaseCollector> getCustomCollectors() {
        return customCollectors;
    }

    public void addCustomCollector(BaseCollector customCollector) {
        customCollectors.add(customCollector);
    }

    @Override
    public boolean isConfirmUploadByAskUser() {
        return true;
    }

    @Override
    public boolean isDebugEventEnable() {
        return false;
    }
}
