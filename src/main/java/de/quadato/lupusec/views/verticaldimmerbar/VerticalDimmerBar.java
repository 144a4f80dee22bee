/*
 * Vertical slider built on SliderView that adds an up arrow near the top and a down arrow near the
 * bottom, each centred horizontally and a fixed margin from its end. init loads the arrow images
 * and applies range, value and offsets from XML attributes. It then hands the XML or default track
 * and thumb images to the parent's init. Layout places the arrows, and draw paints the track, the
 * arrows and the thumb in that order. Touch values come from the parent's vertical calculation.
 */
package de.quadato.lupusec.views.verticaldimmerbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.views.SliderView;

public class VerticalDimmerBar extends SliderView {
    public Drawable upDrawable;
    public Drawable downDrawable;
    public Rect upBounds;
    public Rect downBounds;
    public int margin;
    public int drawableWidth;
    public int drawableHeight;

    public VerticalDimmerBar(Context context) {
        this(context, null);
    }

    public VerticalDimmerBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalDimmerBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, AppCompatResources.getDrawable(context, R.drawable.rollladenrelais_bg),
                AppCompatResources.getDrawable(context, R.drawable.rolladenrelais_taste_fixed));
    }

    @Override
    public void doLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            onLayoutVertical(changed, left, top, right, bottom);

            //update position of up/down button
            upBounds.left = (getWidth() - drawableWidth) / 2;
            upBounds.right = upBounds.left + drawableWidth;
            upBounds.top = margin;
            upBounds.bottom = upBounds.top + drawableHeight;

            // The down arrow shares the up arrow's horizontal bounds and mirrors its offset from
            // the bottom edge.
            downBounds.left = upBounds.left;
            downBounds.right = upBounds.right;
            // Example: width 100 and drawable width 40 give left 30 and right 70. With height 600,
            // drawable height 40 and a 64 px margin, the up arrow spans 64 to 104 and the down
            // arrow 496 to 536.
            downBounds.top = getHeight() - margin - drawableHeight;
            downBounds.bottom = getHeight() - margin;
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void draw(Canvas canvas) {
        // super.draw is skipped, so the standard background and onDraw do not run. The thumb is
        // painted last so it sits above the arrows.
        drawBackgroundVertical(canvas);
        // Bounds are applied on each draw because doLayout may have moved them since the last one.
        upDrawable.setBounds(upBounds);
        upDrawable.draw(canvas);
        downDrawable.setBounds(downBounds);
        downDrawable.draw(canvas);
        drawThumbVertical(canvas);
    }

    @Override
    public void init(Context context, AttributeSet attrs, Drawable backgroundDrawable, Drawable thumbDrawable) {
        upDrawable = AppCompatResources.getDrawable(context, R.drawable.rollladen_up);
        downDrawable = AppCompatResources.getDrawable(context, R.drawable.rollladen_down);
        // The up image's size is used for both arrows.
        drawableWidth = upDrawable.getIntrinsicWidth();
        drawableHeight = upDrawable.getIntrinsicHeight();

        upBounds = new Rect();
        downBounds = new Rect();
        // A 32 dp gap between each arrow and its end of the bar, converted to pixels once here.
        margin = ViewUtil.DpToPx(context, 32.0F);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        Drawable xmlBackground = null;
        Drawable xmlThumb = null;
        TypedArray xmlAttributes = context.obtainStyledAttributes(attrs, R.styleable.VerticalDimmerBar);
        try {
            setMinValue(xmlAttributes.getInt(R.styleable.VerticalDimmerBar_min_value, 0));
            // Defaults to the current maximum, so a missing attribute keeps it. Minimum, maximum
            // and value are applied in that order.
            setMaxValue(xmlAttributes.getInt(R.styleable.VerticalDimmerBar_max_value, getMaxValue()));
            setValue(xmlAttributes.getInt(R.styleable.VerticalDimmerBar_value, 0));
            setOffsetX(xmlAttributes.getDimensionPixelOffset(R.styleable.VerticalDimmerBar_offsetX, 0));
            setOffsetY(xmlAttributes.getDimensionPixelOffset(R.styleable.VerticalDimmerBar_offsetY, 0));

            xmlBackground = xmlAttributes.getDrawable(R.styleable.VerticalDimmerBar_verticalDrawable);
            xmlThumb = xmlAttributes.getDrawable(R.styleable.VerticalDimmerBar_verticalThumb);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Recycled in finally so the TypedArray is returned even when reading fails.
            xmlAttributes.recycle();
        }

        super.init(context, attrs, xmlBackground != null ? xmlBackground : AppCompatResources.getDrawable(context, R.drawable.rollladenrelais_bg),
                xmlThumb != null ? xmlThumb : AppCompatResources.getDrawable(context, R.drawable.rolladenrelais_taste_fixed));
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Repaints after a layout change so the new arrow and track positions are shown.
            invalidate();
        }
    }

    @Override
    public int calcEstimatedTrackingValue(MotionEvent event) {
        return calcEstimatedTrackingValueVertical(event);
    }
}
