/*
 * A LinearLayoutCompat whose measured size is capped at a maximum and then rounded down to a whole
 * multiple of a factor on each axis. The constructor chain first sets the size fields to
 * Integer.MAX_VALUE, which means no limit, and then lets XML attributes override the maximums, the
 * factors and the orientation. onMeasure lets the linear layout measure its children first, then
 * picks a size for each axis from the measure spec mode. It clamps that size to the maximum and
 * applies the factor. The factor fields are kept at least 1 wherever the shown code sets them, so
 * the rounding never divides by zero.
 */
package de.quadato.common.views.factorlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import de.quadato.common.R;

/**
 * This class is a explicit linear-layout which is able to shrink his size to be a factor of two values.
 */
@SuppressWarnings("unused") // Public interface)
public class FactorLayout extends LinearLayoutCompat {
    /**
     * Step sizes for each axis. They are kept at least 1 by readAttributes and the setters, and a
     * value of 1 switches the rounding off.
     */
    public int factorOfX, factorOfY;
    /**
     * Preferred size for each axis. Integer.MAX_VALUE means unset, and onMeasure then falls back
     * to the size the linear layout chose in UNSPECIFIED mode.
     */
    public int desiredWidth, desiredHeight;
    /**
     * Upper bounds in pixels that onMeasure applies before rounding. Integer.MAX_VALUE leaves the
     * size uncapped.
     */
    public int maxWidth, maxHeight;

    public FactorLayout(Context context) {
        this(context, null);
    }

    public FactorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FactorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // This must run before readAttributes, because the maximums read there use these values as
        // their defaults when an attribute is absent.
        desiredWidth = desiredHeight = maxWidth = maxHeight = Integer.MAX_VALUE;

        readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Method, that reads all attributes of the constructor.
     * @param context The context itself.
     * @param attrs The attributes of the xml tag that is inflating the view.
     */
    public final void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Stays -1 when the orientation attribute is missing or reading fails, so the orientation
        // the linear layout already has is kept.
        int direction = -1;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FactorLayout);
        try {
            maxWidth = array.getDimensionPixelSize(R.styleable.FactorLayout_maxWidth, maxWidth);
            maxHeight = array.getDimensionPixelSize(R.styleable.FactorLayout_maxHeight, maxHeight);
            factorOfX = Math.max(array.getDimensionPixelSize(R.styleable.FactorLayout_factorOfX, 1), 1);
            factorOfY = Math.max(array.getDimensionPixelSize(R.styleable.FactorLayout_factorOfY, 1), 1);
            direction = array.getInt(R.styleable.FactorLayout_android_orientation, -1);
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            // The typed array is recycled even if a read throws. Values read before the failure
            // stay assigned.
            array.recycle();
        }
        if (direction >= 0) {
            setOrientation(direction);
        }
    }

    public int getFactorOfX() {
        return this.factorOfX;
    }

    public int getFactorOfY() {
        return this.factorOfY;
    }

    public int getMaxHeight() {
        return this.maxHeight;
    }

    public int getMaxWidth() {
        return this.maxWidth;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth;
        int desiredHeight;
        // Called first so that the children are measured and getMeasuredWidth/getMeasuredHeight
        // hold the linear layout's own result, which serves as a fallback below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY takes the given size. AT_MOST caps the desiredWidth field at the given size.
        // UNSPECIFIED while horizontal sums the visible children plus padding. Otherwise the field
        // is used, or the size super.onMeasure picked when the field is Integer.MAX_VALUE. Height
        // follows the same rules with vertical orientation.
        if (widthMode != android.view.View.MeasureSpec.EXACTLY) {
            if (widthMode == android.view.View.MeasureSpec.AT_MOST) {
                // Can't be bigger than...
                desiredWidth = Math.min(this.desiredWidth, widthSize);
            } else if (getOrientation() == 0) {
                // Each visible child is measured again with the incoming specs, and its measured
                // width is added to the sum. GONE children take no space, and margins are not part
                // of the sum.
                int width = 0;
                int childCount = this.getChildCount();
                for (int x = 0; x < childCount; ++x) {
                    View child = this.getChildAt(x);
                    if (child.getVisibility() != GONE) {
                        this.measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                        width += child.getMeasuredWidth();
                    }
                }
                desiredWidth = width + (getPaddingLeft() + getPaddingRight());
            } else
                desiredWidth = this.desiredWidth == Integer.MAX_VALUE ? getMeasuredWidth() : this.desiredWidth;
        } else
            desiredWidth = widthSize;
        if (heightMode != android.view.View.MeasureSpec.EXACTLY) {
            // Measure the height
            if (heightMode == android.view.View.MeasureSpec.AT_MOST) {
                desiredHeight = Math.min(this.desiredHeight, heightSize);
            } else if (getOrientation() == 1) {
                // Same summing as the width branch, here over measured heights, plus top and
                // bottom padding.
                int height = 0;
                int childCount = this.getChildCount();
                for (int x = 0; x < childCount; ++x) {
                    View child = this.getChildAt(x);
                    if (child.getVisibility() != GONE) {
                        this.measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                        height += child.getMeasuredHeight();
                    }
                }
                desiredHeight = height + (getPaddingTop() + getPaddingBottom());
            } else
                desiredHeight = this.desiredHeight == Integer.MAX_VALUE ? getMeasuredHeight() : this.desiredHeight;
        } else
            desiredHeight = heightSize;

        // The maximum applies after every mode, including EXACTLY: an exact width of 1000 with
        // maxWidth 900 gives 900.
        desiredWidth = Math.min(desiredWidth, this.maxWidth);
        desiredHeight = Math.min(desiredHeight, this.maxHeight);

        // Round down to a multiple of the factor
        if (factorOfX != 1)
            desiredWidth = desiredWidth / factorOfX * factorOfX;

        // Integer division truncates. For example, a height of 900 with factorOfY 64 gives 900 /
        // 64 = 14, then 14 * 64 = 896, and any size below the factor becomes 0.
        if (factorOfY != 1)
            desiredHeight = desiredHeight / factorOfY * factorOfY;

        // Replaces the size set by super.onMeasure. The children keep the measurements made above.
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    public void setFactorOfX(int value) {
        // Values below 1 become 1. The new factor is read at the next measure pass.
        factorOfX = Math.max(value, 1);
    }

    public void setFactorOfY(int value) {
        factorOfY = Math.max(value, 1);
    }

    public void setMaxHeight(int value) {
        // Negative values become 0, and a maximum of 0 measures the layout as zero on that axis.
        maxHeight = Math.max(value, 0);
    }

    public void setMaxWidth(int value) {
        maxWidth = Math.max(value, 0);
    }
}
