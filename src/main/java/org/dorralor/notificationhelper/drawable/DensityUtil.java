/*
 * Converts dp to whole pixels: at density 2.0, 10.3 dp gives round(20.6) = 21.
 */
package org.dorralor.notificationhelper.drawable;

import android.content.Context;

public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
