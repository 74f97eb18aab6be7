/*
 * Shows the banner image and draws a title and an optional summary over its left part.
 * setGuideText stores the texts and asks for a redraw. onDraw then draws the image, lays the texts
 * out at a computed width and centres them vertically on the banner. The paints get their colours
 * and text sizes from dimension resources in the constructor.
 */
package com.azcki;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miralor.R;

import nox.guide.CompatUtils;

/**
 * The guide banner (a picture of the settings switch) with the settings texts drawn over it.
 */
public class GuideBannerImageView extends ImageView {
    public String title;
    public String summary;
    /**
     * Both paints are anti-aliased so the text drawn over the image has smooth edges.
     */
    public final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint summaryPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public GuideBannerImageView(Context context) {
        this(context, null);
    }

    public GuideBannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(getResources().getDimension(R.dimen.nox_guide_title_size));
        summaryPaint.setColor(Color.GRAY);
        summaryPaint.setTextSize(getResources().getDimension(R.dimen.nox_guide_summary_size));
    }

    public void setGuideText(String title, String summary) {
        this.title = title;
        this.summary = summary;
        // The view does not redraw by itself when the fields change, so invalidate() is needed to
        // show the new text.
        invalidate();
    }

    /**
     * The texts stand in the left part of the banner, left of the pictured switch, centred
     * vertically as a block.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so that the text lands on top of it.
        super.onDraw(canvas);
        // Multiplying before dividing keeps precision: for a 999 px width and 20 px padding this
        // gives 999*3/5 = 599, minus 20 = 579.
        int width = getWidth() * 3 / 5 - getPaddingLeft();
        // A narrow view gives a width of 0 or less, which could not hold a text layout, so nothing
        // is drawn.
        if (width <= 0 || (title == null && summary == null)) {
            return;
        }
        Layout titleLayout = CompatUtils.createLayout(title, titlePaint, width);
        Layout summaryLayout = summary == null ? null : CompatUtils.createLayout(summary, summaryPaint, width);
        // The block height is the two layouts added, so the block as a whole is centred.
        int height = titleLayout.getHeight() + (summaryLayout == null ? 0 : summaryLayout.getHeight());
        // save/restore keeps the translations below from shifting anything drawn later on this
        // canvas.
        canvas.save();
        // The texts start one tenth of the width right of the padding. With a 1000 px width and 20
        // px padding they start at x = 120 and may run to 700.
        canvas.translate(getPaddingLeft() + getWidth() / 10f, (getHeight() - height) / 2f);
        titleLayout.draw(canvas);
        if (summaryLayout != null) {
            // Moves down by the title's height so that the summary sits directly under it.
            canvas.translate(0, titleLayout.getHeight());
            summaryLayout.draw(canvas);
        }
        canvas.restore();
    }
}
