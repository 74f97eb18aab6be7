/*
 * Frame layout used as the heads-up card's container. Its background is a ShadowDrawable wrapping
 * a white ColorIconDrawable with rounded corners.
 */
package org.dorralor.notificationhelper.window;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.widget.FrameLayout;

import org.dorralor.notificationhelper.drawable.DensityUtil;
import org.dorralor.notificationhelper.drawable.ShadowDrawable;
import org.dorralor.notificationhelper.drawable.ColorIconDrawable;
import org.dorralor.notificationhelper.notificationhelperlib.R;

public class RoundedBackgroundLayout extends FrameLayout {

    public RoundedBackgroundLayout(Context context) {
        super(context);
        Resources res = context.getResources();
        // The common_corner_radius dimension gives both the white fill's corner radius and the
        // shadow drawable's radius argument. The last two arguments are 4 dp each, converted with
        // DensityUtil.dpToPx.
        int shadowRadius = res.getDimensionPixelSize(R.dimen.common_corner_radius);
        setBackgroundDrawable(new ShadowDrawable(
                res,
                new ColorIconDrawable(Color.WHITE).setRadius(shadowRadius),
                shadowRadius,
                DensityUtil.dpToPx(context, 4.0F),
                DensityUtil.dpToPx(context, 4.0F))
        );
    }
}
