/*
 * Returns the country code that MccUtil derives from the mobile country code, using the context
 * held by BaseXalContext.
 */
package com.sylatec.library;

import org.obvabex.common.impl.BaseXalContext;
import org.obvabex.common.utils.MccUtil;

public class SylatecUtils {
    /**
     * @return 国家代码
     */
    public static String getMccCountryCode() {
        return MccUtil.getMccCountryCode(BaseXalContext.getContext());
    }
}
