/*
 * Static facade over registration data. Client and channel ids, tags, install version codes and
 * first-launch time come from RegistrationHelper, and the default channel comes from
 * MetaInfFileUtil using the BaseXalContext context. It also declares the two callbacks used for
 * cloud attribute and cloud file updates.
 */
package org.obvabex.common;

import java.util.List;
import java.util.Map;

import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.impl.MetaInfFileUtil;
import org.obvabex.common.impl.RegistrationHelper;
import org.obvabex.common.impl.WrapperXalContext;

public final class XalContext extends WrapperXalContext {

    public static String getClientId() {
        return RegistrationHelper.getClientId();
    }

    public static String getOldClientId() {
        return RegistrationHelper.getOldClientId();
    }

    public static String getChannelId() {
        return RegistrationHelper.getChannelId();
    }

    public static String getDefaultChannelId() {
        return MetaInfFileUtil.getDefaultChannelId(BaseXalContext.getContext());
    }

    public static boolean registered() {
        return RegistrationHelper.registered();
    }

    public static List<String> getTags() {
        return RegistrationHelper.getTags();
    }

    public static long getLastLastUpdateInstallVersionCode() {
        return RegistrationHelper.getLastLastUpdateInstallVersionCode();
    }

    public static long getFirstUseLauncherTime() {
        return RegistrationHelper.getFirstUseLauncherTime();
    }

    public static long getFirstInstallVersionCode() {
        return RegistrationHelper.getFirstInstallVersionCode();
    }

    public static boolean isNewUser() {
        final long lastLastUpdateInstallVersionCode = getLastLastUpdateInstallVersionCode();
        // A user counts as new when no earlier update version is recorded (0) or when it equals
        // the running version code; e.g. stored 120 with current 120 gives true, and stored 110
        // with current 120 gives false.
        return lastLastUpdateInstallVersionCode == 0 ||
                lastLastUpdateInstallVersionCode == BaseXalContext.getVersionCode();
    }

    public static interface CloudAttributeUpdateListener {
        void onCloudAttributeUpdated(String fileName, Map<String, String> attributes);
    }

    /**
     * PropFileImpl implements this to hear about changes to its named file.
     */
    public static interface CloudFileUpdateListener {
        void onCloudFileUpdated(String fileName);
    }

}
