package org.dorralor.notificationhelper.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * 可用来绘制指定颜色
 */
public class ColorIconDrawable extends BaseRoundDrawable {
    public final Drawable icon;
    @ColorInt
    public int color;
    public Paint paint;
    public int iconWidth,iconHeight;

    public ColorIconDrawable(@ColorInt int color){
        this(null,color);
    }
    public ColorIconDrawable(Drawable icon,@ColorInt int color){
        this.icon = icon;
        setColor(color);
    }

    /**
     * 设置圆角的同时初始化画笔
     * @param radius radius
     * @param gravity gravity
     * @return BaseRoundDrawable
     */
    @Override
    public BaseRoundDrawable setRadiusAndGravity(int radius, int gravity) {
        // Routed through setRadiusAndPaint so that setRadius also creates the paint that the
        // rounded draw path needs.
        return setRadiusAndPaint(radius, gravity);
    }

    /**
     * 真正用于设置绘制边角需要
     * @param radius radius
     * @param gravity gravity
     * @return ColorIconDrawable
     */
    public ColorIconDrawable setRadiusAndPaint(int radius, int gravity) {
        super.setRadiusAndGravity(radius, gravity);
        // The paint is only created once a positive radius is set. With radius 0, draw uses
        // drawColor and needs no paint.
        if (paint == null && radius>0){
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
        }
        return this;
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
        if (paint!=null)paint.setColor(color);
        invalidateSelf();
    }
    @Override
    public void draw(@NonNull Canvas canvas) {
        // The radius>0 check matches the paint guard in setRadiusAndPaint, so a null paint is
        // never passed to drawRoundRect.
        if (radius>0) canvas.drawRoundRect(rect, radius, radius, paint);
        else {
            canvas.save();
            canvas.clipRect(getBounds());
            canvas.drawColor(color);
            canvas.restore();
        }
        // The icon is drawn after the background so it stays on top. Its bounds come only from
        // onBoundsChange.
        if (icon!=null) icon.draw(canvas);
    }

    /**
     * Alpha and color filters have no effect on this drawable.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Reported as opaque only for a fully opaque color without rounded corners.
        return radius>0 || Color.alpha(color)<255 ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }

    /**
     * 图标小于绘制区域时居中放置
     * @param bounds bounds
     */
    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (icon!=null) {
            // An explicit iconWidth or iconHeight above zero overrides the icon's intrinsic size.
            int iw=iconWidth>0?iconWidth:icon.getIntrinsicWidth(),ih=iconHeight>0?iconHeight:icon.getIntrinsicHeight();
            int wb=bounds.width(),hb=bounds.height();
            // An icon strictly smaller on both axes is centred; otherwise it fills the bounds.
            // Example: bounds 100x60 and icon 40x20 give offsets 30 and 20, placing it at
            // 30,20,70,40 from the bounds origin.
            if (iw<wb && ih<hb){
                // Integer halving drops an odd pixel, which is left on the right or bottom side.
                // Example: a width of 100 with an icon of 41 gives an offset of 29 and a placed
                // width of 41.
                int ow = (wb-iw)/2,oh = (hb-ih)/2;
                icon.setBounds(bounds.left+ow,bounds.top+oh,bounds.left+ow+iw,bounds.top+oh+ih);
            } else {
                icon.setBounds(bounds);
            }
        }
    }
}
