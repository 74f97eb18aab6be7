/*
 * Forwards the country-code lookup and reset to SimcardUtils, keeping no state of its own.
 */
package org.obvabex.common.utils;

import android.content.Context;

@Deprecated
public class MccUtil {
    public static final String getMccCountryCode(Context ctx) {
		return SimcardUtils.getSimMccCountryCode(ctx);
	}

    public static final void reset(){
    	SimcardUtils.reset();
	}
}
