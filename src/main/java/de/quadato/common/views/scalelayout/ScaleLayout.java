/*
 * Holds a single child, centred, and scales it uniformly to fit the space it is given. onMeasure
 * derives this layout's width from the height and the child's aspect ratio. onLayout centres the
 * child at its measured size and applies a scale so that it fills the bounds. A change of
 * orientation resets the stored scale and natural size so that both are taken again from the
 * unscaled child.
 */
package de.quadato.common.views.scalelayout;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.quadato.common.R;
import de.quadato.common.util.ViewUtil;

public class ScaleLayout extends RelativeLayout {

    public static final String simpleName =ScaleLayout.class.getSimpleName();
    public boolean landscape;
    /**
     * The child's unscaled measured size, recorded in onLayout only while scale is 1; zero means
     * it is not known yet.
     */
    public int naturalWidth;
    public int naturalHeight;
    /**
     * Result of the previous measure pass; reused as the height when the height spec is
     * unspecified.
     */
    public int scaledWidth;
    public int scaledHeight;
    /**
     * The factor currently applied to the child with setScaleX and setScaleY.
     */
    public float scale = 1.0f;
    public boolean hasChild = false;

    public int offsetX;
    public int offsetY;
    public final Rect bounds = new Rect();

    public final void readAttributes(Context context, AttributeSet set, int defStyleAttr) {
        context.obtainStyledAttributes(set, R.styleable.ScaleLayout).recycle();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only the first child is added; any later addView call is ignored without notice.
        if (getChildCount() == 0) {
            hasChild = true;
            // Centring the child in the RelativeLayout keeps it in place while its scale changes
            // around its pivot, which is its centre by default.
            if (params instanceof LayoutParams) {
                ((LayoutParams) params).addRule(CENTER_IN_PARENT, TRUE);
            }
            super.addView(child, index, params);
            if(!isLayoutRequested()) {
                requestLayout();
            }
        }
    }

    @Override
    public void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        if (hasChild) {
            View child = getChildAt(0);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean newLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (newLandscape != landscape) {
            landscape = newLandscape;

            // Clearing the natural size makes onMeasure measure the child again, and setting the
            // scale to 1 lets the next layout record a new natural size.
            scale = 1.0f;
            offsetX = 0;
            offsetY = 0;
            naturalWidth = 0;
            naturalHeight = 0;

            if (getChildCount() == 1) {
                View child = getChildAt(0);
                child.setScaleX(1.0f);
                child.setScaleY(1.0f);
            }
        }
    }

    /**
     * Recomputes when the bounds changed or a child is present. The natural size is recorded only while the scale
     * is 1, meaning the child is unscaled.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || getChildCount() == 1) {
                int width = right - left;
                int height = bottom - top;

                bounds.set(left, top, right, bottom);



                if (getChildCount() == 1) {
                    View child = getChildAt(0);

                    if (child.getVisibility() != GONE) {
                        float childMeasuredWidth = child.getMeasuredWidth();
                        float childMeasuredHeight = child.getMeasuredHeight();

                        // The child's measured size ignores its scale, so at scale 1 it is the
                        // true natural size.
                        if (scale == 1.0f) {
                            naturalWidth = (int) childMeasuredWidth;
                            naturalHeight = (int) childMeasuredHeight;
                        }

                        // Example: bounds 400x200 and a 100x50 child give offsets 150 and 75, so
                        // the child is laid out at 150..250 by 75..125.
                        int newOffsetX = Math.round((width - childMeasuredWidth) / 2.0f);
                        int newOffsetY = Math.round((height - childMeasuredHeight) / 2.0f);

                        // Scale the single child to fit the available space, keeping its aspect ratio.
                        float newScale = Math.min(width / childMeasuredWidth, height / childMeasuredHeight);
                        if (scale != newScale) {
                            scale = newScale;

                            // With the same numbers the scale is min(4,4)=4, so the 100x50 box
                            // grows about its centre to cover 400x200.
                            if (child.getScaleX() != scale)
                                child.setScaleX(scale);
                            if (child.getScaleY() != scale)
                                child.setScaleY(scale);
                        }
                        offsetX = newOffsetX;
                        offsetY = newOffsetY;
                        // Right and bottom mirror the offsets, so the box stays centred at the
                        // child's measured size.
                        child.layout(offsetX, offsetY, width - offsetX, height - offsetY);
                    }
                }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Without a child, the size stays at the last scaled size (initially the minimum size),
        // limited only by the spec modes.
        int width = scaledWidth;
        int height = scaledHeight;

        // An exact height wins, an AT_MOST height caps the last height, and an unspecified height
        // keeps the last one.
        if (heightMode != MeasureSpec.EXACTLY) {
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        } else {
            height = heightSize;
        }

        if(getChildCount() == 1){
            float childWidth,childHeight;
            // The child is measured only until a natural size is known; after that the stored
            // unscaled size keeps the aspect ratio steady while the child is scaled.
            if(naturalWidth == 0 || naturalHeight == 0) {
                measureChildren(widthMeasureSpec,heightMeasureSpec);
                View child = getChildAt(0);
                childWidth = child.getMeasuredWidth();
                childHeight = child.getMeasuredHeight();
            }else{
                childWidth = naturalWidth;
                childHeight = naturalHeight;
            }
            if (childHeight > 0) {
                // The width follows the height at the child's aspect ratio; for example, height
                // 200 with a 100x50 child gives a scale of 4 and a width of 400.
                float newScale = (float) height / childHeight;
                int newScaledWidth = (int) (childWidth * newScale);
                scaledWidth = newScaledWidth;
                width = newScaledWidth;
            }
            // Kept so that a later pass with an unspecified height reuses this height.
            scaledHeight = height;

        }

        // An exact width replaces the aspect-derived width, and AT_MOST caps it; for example,
        // AT_MOST 300 turns 400 into 300.
        if (widthMode != MeasureSpec.EXACTLY) {
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        } else {
            width = widthSize;
        }

        setMeasuredDimension(width, height);
    }

    public ScaleLayout(Context context) {
        super(context);
        // Without clipping, a child scaled beyond its laid-out box still draws in full.
        setClipToPadding(false);
        setClipChildren(false);
        setMinimumWidth(ViewUtil.DpToPx(context, 10.0f));
        setMinimumHeight(ViewUtil.DpToPx(context, 5.0f));

    }

    public ScaleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipToPadding(false);
        setClipChildren(false);
        setMinimumWidth(ViewUtil.DpToPx(context, 10.0f));
        setMinimumHeight(ViewUtil.DpToPx(context, 5.0f));
        // The first measure pass starts from the minimum size until a child gives a real one.
        scaledWidth = getMinimumWidth();
        scaledHeight = getMinimumHeight();

        this.readAttributes(context, attrs, defStyleAttr);

        // Stored so that onConfigurationChanged resets its state only when the orientation
        // actually flips.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @TargetApi(21)
    public ScaleLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setClipToPadding(false);
        setClipChildren(false);
        setMinimumWidth(ViewUtil.DpToPx(context, 10.0f));
        setMinimumHeight(ViewUtil.DpToPx(context, 5.0f));
        scaledWidth = getMinimumWidth();
        scaledHeight = getMinimumHeight();

        this.readAttributes(context, attrs, defStyleAttr);

        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
