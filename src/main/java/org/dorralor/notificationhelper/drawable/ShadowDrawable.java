/*
 * Draws a white rounded rectangle that carries a translucent black shadow layer, then draws the
 * wrapped drawable over it. The insets computed once in the constructor tie the steps together.
 * onBoundsChange shrinks the bounds by the insets for both the rectangle and the content, and
 * getPadding hands the same insets back.
 */
package org.dorralor.notificationhelper.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * Draws a soft shadow, offset by dx/dy and blurred by shadowRadius, behind a content drawable that
 * is inset by the shadow size. The same inset is reported as padding.
 */
public class ShadowDrawable extends Drawable {
    public final Drawable content;
    public final int shadowRadius;
    public final Rect insets;
    public final RectF contentRect = new RectF();
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShadowDrawable(Resources res, Drawable content, int shadowRadius, int dx, int dy) {
        this.content = content;
        this.shadowRadius = shadowRadius;
        // Each side gets room for the blur, reduced on the sides the shadow moves away from and
        // enlarged on the sides it moves toward. With shadowRadius 8, dx 2 and dy 4, the insets
        // are left 6, top 4, right 10 and bottom 12.
        insets = new Rect(Math.max(0, shadowRadius - dx), Math.max(0, shadowRadius - dy),
                shadowRadius + Math.max(0, dx), shadowRadius + Math.max(0, dy));
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setShadowLayer(shadowRadius, dx, dy, 0x40000000);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        Rect inner = new Rect(bounds.left + insets.left, bounds.top + insets.top,
                bounds.right - insets.right, bounds.bottom - insets.bottom);
        contentRect.set(inner);
        content.setBounds(inner);
    }

    @Override
    public boolean getPadding(@NonNull Rect padding) {
        padding.set(insets);
        return true;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRoundRect(contentRect, shadowRadius, shadowRadius, shadowPaint);
        content.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha goes to both the shadow paint and the content, so the two fade together.
        shadowPaint.setAlpha(alpha);
        content.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The color filter reaches only the content; the shadow paint keeps its own white color
        // and black shadow.
        content.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
