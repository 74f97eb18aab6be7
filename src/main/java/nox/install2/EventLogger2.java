/*
 * Sends events under the "neptune" name through WrapperXalContext. When sampling is allowed, only
 * users picked by a rate read from a cloud attribute send the event.
 */
package nox.install2;

import android.os.Bundle;

import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.impl.WrapperXalContext;
import org.obvabex.common.utils.SamplingUserUtil;

/**
 * Neptune 扩展的事件统计
 */
public class EventLogger2 {

    public static void logEvent(int key, Bundle ext, boolean allowSample) {

        if (allowSample) {
            // sample not hit, return
            int rate = Integer.parseInt(WrapperXalContext.getCloudAttribute("yGMhWU0", String.valueOf(10)));
            if (!SamplingUserUtil.hitSamplingUser(
                    BaseXalContext.getContext(), rate
            )) {
                return;
            }
        }

        WrapperXalContext.logEvent("neptune", key, ext);
    }
}
