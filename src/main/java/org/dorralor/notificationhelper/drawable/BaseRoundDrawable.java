/*
 * Keeps the corner radius, gravity and inset that rounded drawables share, and turns each new
 * bounds into the rectangle subclasses draw into. Set radius and gravity before bounds are
 * assigned, because the rectangle is recomputed only in onBoundsChange.
 */
package org.dorralor.notificationhelper.drawable;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public abstract class BaseRoundDrawable extends Drawable{
    public boolean boundsChanged;
    public RectF rect;
    public int radius;
    public int gravity = 0;
    public int inset;
    public BaseRoundDrawable(){
        rect = new RectF();
    }
    public BaseRoundDrawable setRadius(int radius){
        return setRadiusAndGravity(radius,GRAVITY_NONE);
    }
    public BaseRoundDrawable setRadiusAndGravity(int radius, int gravity){
        // A radius of zero or less is ignored together with its gravity, so earlier values stay;
        // after a radius of 8, setRadius(0) leaves 8 in place.
        if (radius>0){
            this.radius = radius;
            this.gravity = gravity;
        }
        return this;
    }

    /**
     * 根据gravity计算圆角绘制区域
     * @param bounds bounds
     */
    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        boundsChanged = true;
        switch (gravity){
            case GRAVITY_TOP:
                // Pushing the top up by radius hides the upper corners, so only the lower two look
                // rounded; inset is skipped here and for GRAVITY_BOTTOM.
                rect.set(bounds.left,bounds.top-radius,bounds.right,bounds.bottom);
                break;
            case GRAVITY_BOTTOM:
                rect.set(bounds.left,bounds.top,bounds.right,bounds.bottom+radius);//底部向外延伸radius，只有上方两角显示为圆角
                break;
            default:
                rect.set(bounds.left+inset,bounds.top+inset,bounds.right-inset,bounds.bottom-inset);//四边按inset向内收缩
                break;
        }
    }
    public static final int GRAVITY_NONE = 0;
    /**
     * 绘制区域向下延伸radius，只有上方圆角
     */
    public static final int GRAVITY_BOTTOM = -1;
    /**
     * 绘制区域向上延伸radius，只有下方圆角
     */
    public static final int GRAVITY_TOP = -2;

}
