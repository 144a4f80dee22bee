/*
 * Measures its children as a linear layout, then replaces its own measured size. The base side
 * comes from the width spec, or from the height spec when calculateWidth is set, and the other
 * side is that base times factor. The three-argument constructor sets defaults, then
 * readAttributes overwrites them from XML. setCalculateWidth asks for a new layout, while the
 * other setters take effect on the next measure pass.
 */
package de.quadato.common.views.aspectLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.LinearLayoutCompat;

import de.quadato.common.R;

/**
 * A LinearLayoutCompat that sizes itself so that one dimension is derived from
 * the other by the given factor, limited by the maximum width and height.
 */
@SuppressWarnings({"UnusedAssignment", "BooleanMethodIsAlwaysInverted"})
public class AspectLayout extends LinearLayoutCompat {
    //region fields
    public boolean calculateWidth;
    // The ratio from the base side to the derived side, 1 by default. setFactor rejects 0 and
    // below, but the XML value is taken as given.
    public float factor;
    // defaultWidth and defaultHeight are the base sizes for AT_MOST and UNSPECIFIED specs.
    // readAttributes and the setters leave both at Integer.MAX_VALUE, so AT_MOST yields the spec
    // size and UNSPECIFIED yields Integer.MAX_VALUE before the caps.
    public int defaultWidth;
    public int defaultHeight;
    // maxWidth and maxHeight cap the final width and height, and the setters floor negative values
    // at 0.
    public int maxWidth;
    public int maxHeight;
    //endregion

    //region constructors
    public AspectLayout(Context context) {
        this(context, null);
    }

    public AspectLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        calculateWidth = false;
        factor = 1f;
        defaultWidth = Integer.MAX_VALUE;
        defaultHeight = Integer.MAX_VALUE;
        maxWidth = Integer.MAX_VALUE;
        maxHeight = Integer.MAX_VALUE;
        readAttributes(context, attrs, defStyleAttr);
    }
    //endregion

    //region private methods
    public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // A value of -1 marks an absent orientation attribute, so setOrientation runs only when
        // the XML gives one.
        int o = -1;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectLayout);
        try {
            maxWidth = a.getDimensionPixelSize(R.styleable.AspectLayout_maxWidth, maxWidth);
            maxHeight = a.getDimensionPixelSize(R.styleable.AspectLayout_maxHeight, maxHeight);
            calculateWidth = a.getBoolean(R.styleable.AspectLayout_calculateWidth, calculateWidth);
            o = a.getInt(R.styleable.AspectLayout_android_orientation, o);
            factor = a.getFloat(R.styleable.AspectLayout_factor, factor);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // The TypedArray is recycled in finally so it is returned even when a read throws.
            a.recycle();
        }
        if (o >= 0) setOrientation(o);
    }
    //endregion

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against the original specs, and setMeasuredDimension below then
        // overrides only this layout's own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int result;
        int size;
        int mode;

        int width;
        int height;

        mode = MeasureSpec.getMode(widthMeasureSpec);
        size = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (calculateWidth) {
            switch (heightMode) {
                case MeasureSpec.EXACTLY:
                    result = heightSize;
                    break;

                case MeasureSpec.AT_MOST:
                    result = Math.min(defaultHeight, heightSize);
                    break;

                default:
                    result = defaultHeight;
                    break;
            }
            // The derived side uses the uncapped base. For example, EXACTLY 300 with maxHeight 200
            // and factor 2 gives height 200 and width 600 before maxWidth applies.
            height = Math.min(result, maxHeight);
            result = (int) (result * factor);
            width = Math.min(result, maxWidth);
        } else {
            switch (mode) {
                case MeasureSpec.EXACTLY:
                    result = size;
                    break;

                case MeasureSpec.AT_MOST:
                    result = Math.min(defaultWidth, size);
                    break;

                default:
                    result = defaultWidth;
                    break;
            }
            width = Math.min(result, maxWidth);
            // The (int) cast saturates at Integer.MAX_VALUE, so a base of Integer.MAX_VALUE does
            // not wrap. For example, EXACTLY 400 with factor 0.5 gives height 200.
            result = (int) (result * factor);
            height = Math.min(result, maxHeight);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    //region getters / setters / other public methods
    @SuppressWarnings("unused")
    public boolean getCalculateWidth() {
        return calculateWidth;
    }

    @SuppressWarnings("unused")
    public float getFactor() {
        return factor;
    }

    @SuppressWarnings("unused")
    public int getMaxHeight() {
        return maxHeight;
    }

    @SuppressWarnings("unused")
    public int getMaxWidth() {
        return maxWidth;
    }

    @SuppressWarnings("unused")
    public void setCalculateWidth(boolean value) {
        // An unchanged value returns early to avoid a needless layout pass.
        if (calculateWidth == value)
            return;
        calculateWidth = value;
        requestLayout();
    }

    @SuppressWarnings("unused")
    public void setFactor(float value) {
        if (value <= 0)
            throw new IllegalArgumentException("value");
        factor = value;
    }

    @SuppressWarnings("unused")
    public void setMaxHeight(int value) {
        maxHeight = Math.max(value, 0);
    }

    @SuppressWarnings("unused")
    public void setMaxWidth(int value) {
        maxWidth = Math.max(value, 0);
    }
    //endregion
}
