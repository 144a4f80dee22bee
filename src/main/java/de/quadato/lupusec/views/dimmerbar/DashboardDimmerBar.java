/*
 * Draws a horizontal dimmer slider with three layers: a background covering the whole view, two
 * icons near the left and right edges, and a thumb whose horizontal position maps the value
 * between minValue and maxValue. Construction reads the range, offsets, icon padding and thumb
 * ratio from attributes. onMeasure sizes the view from a content size built from the background,
 * the thumb and the minimum size. onLayout caches the thumb height, the ratio-derived thumb width,
 * the track width and the icon rectangles, and onDraw only paints into those cached rectangles. A
 * drag keeps a temporary trackingValue, which getValue reports, and commits it on release unless
 * the listener vetoes it; data binding reads and writes "value" through the static adapters and
 * the InverseBindingListener.
 */
package de.quadato.lupusec.views.dimmerbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

import de.quadato.common.types.ThumbView;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.R;

public class DashboardDimmerBar extends View implements ThumbView  {
    public final static String TAG = DashboardDimmerBar.class.getSimpleName();
    public Drawable thumbDrawable;
    public Rect thumbRect;
    public int thumbWidth;
    public int thumbHeight;
    public Drawable background;
    public boolean tracking;
    /**
     * Upper bound used when the max attribute is absent, because readAttributes passes the current
     * field as the default.
     */
    public int maxValue = 10;
    public int minValue;
    public float trackWidth;
    public int width;
    public int height;
    public int backgroundWidth;
    public int backgroundHeight;
    public Drawable innerDrawable;
    public Rect innerBounds;
    public Rect trackBounds;
    /**
     * Non-null only while a touch drag is in progress; getValue and onDraw prefer it over the
     * committed value so the thumb follows the finger before anything is committed.
     */
    public Integer trackingValue;
    public int offsetX;
    public int offsetY;
    public int contentHeight;
    public int contentWidth;
    public int minWidth;
    public int minHeight;
    public int innerInsetX;
    public int innerInsetY;
    public boolean showThumb = true;
    public boolean showIcons = true;
    public int leftResId;
    public int rightResId;
    public Drawable leftIcon;
    public Drawable rightIcon;
    public Rect rightBounds;
    public Rect leftIconBounds;
    public int leftIconWidth;
    public int rightIconWidth;
    public int iconPadding;
    public float iconScale = 1f;
    /**
     * Set by setters that change geometry without changing the view size, so the next onLayout
     * rebuilds the cached rectangles even when changed is false.
     */
    public boolean layoutDirty = false;


    /**
     * Width/height ratio of the thumb, about 0.4348; it is also the lowest ratio setThumbRatio
     * accepts.
     */
    public final float defaultThumbRatio = 10 / (float)23;
    /**
     * Null means no ratio was configured, and getThumbRatio falls back to defaultThumbRatio.
     */
    public Float thumbRatio = null;
    public int value = 0;

    public OnValueChangedListener valueChangedListener;

    public InverseBindingListener valueInverseBindingListener;

    public DashboardDimmerBar(Context context) {
        this(context, null);
    }

    public DashboardDimmerBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardDimmerBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context, attrs);
    }

    /**
     * Returns getValue, so a binding that reads during a drag sees the tracking value rather than
     * the committed one.
     */
    @InverseBindingAdapter(attribute = "value", event = "valueAttrChanged")
    public static int GetValue(DashboardDimmerBar view) {
        if (view == null)
            throw new IllegalArgumentException("value is null");

        return view.getValue();
    }

    @BindingAdapter(value = "value")
    public static void SetValue(DashboardDimmerBar view, int newValue) {
        // Skipping an equal value stops binding write-backs from looping; applyValue runs with
        // notifyChanged false, so the inverse listener is not fired and the valueChangedListener
        // is not asked.
        if (view == null || view.getValue() == newValue)
            return;

        view.applyValue(newValue, false);
    }

    @BindingAdapter(value = "valueSilently")
    public static void SetValueSilently(DashboardDimmerBar view, int newValue) {
        if (view == null || view.getValue() == newValue)
            return;

        view.applyValue(newValue, false);
    }

    @BindingAdapter(value = "valueAttrChanged")
    public static void SetValue(DashboardDimmerBar view, @Nullable final InverseBindingListener listener) {
        if (view == null)
            return;

        // The stored listener is fired from applyValue whenever a change is applied with
        // notifyChanged true, which is how user drags flow back into the bound property.
        view.setValueInverseBindingListener(listener);
    }


    /**
     * Recomputes the preferred size and requests a layout only when it changed. Example:
     * background 200x40, no minimum, thumb 17x40, padding 4 on each side gives width max(200,
     * 25)=200 and height max(40, 48)=48.
     */
    public final void updateContentSize() {
        // Catch up with changes
        int oldWidth = contentWidth;
        int oldHeight = contentHeight;

        // Base size. Depends on: minimum size, background size
        contentWidth = Math.max(backgroundWidth, minWidth);
        if (thumbWidth > 0)
            contentWidth = Math.max(thumbWidth + getPaddingLeft() + getPaddingRight(), contentWidth);

        contentHeight = Math.max(backgroundHeight, minHeight);
        if (thumbHeight > 0)
            contentHeight = Math.max(thumbHeight + getPaddingTop() + getPaddingBottom(), contentHeight);

        if (oldWidth != contentWidth || oldHeight != contentHeight) {
            requestLayout();
        }
    }

    /**
     * The rectangles are allocated first because onLayout and onDraw write into them in place
     * rather than creating new ones. setThumb runs last, after readAttributes has set the
     * background, so the content size reflects both drawables.
     */
    public final void init(Context context, final AttributeSet attrs) {
        innerBounds = new Rect();
        trackBounds = new Rect();
        thumbRect = new Rect();
        rightBounds = new Rect();
        leftIconBounds = new Rect();

        leftResId = R.drawable.dashboard_slider_inner_01;
        rightResId = R.drawable.dashboard_slider_inner_02;
        leftIcon = AppCompatResources.getDrawable(context, leftResId);
        rightIcon = AppCompatResources.getDrawable(context, rightResId);
        // Icon widths use iconScale, which is still 1 here because attributes have not been read
        // yet.
        leftIconWidth = Math.round(leftIcon.getIntrinsicWidth() * iconScale);
        rightIconWidth = Math.round(rightIcon.getIntrinsicWidth() * iconScale);

        this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        this.setDrawingCacheEnabled(true);

        this.innerDrawable = AppCompatResources.getDrawable(context, R.drawable.dashboard_slider_inner);
        readAttributes(context, attrs);

        //Default
        setThumb(AppCompatResources.getDrawable(context, R.drawable.dashboard_slider));
    }

    /**
     * Any exception while reading is printed and swallowed, so later attributes keep their
     * defaults; the TypedArray is recycled in finally on both paths.
     */
    public final void readAttributes(Context context, final AttributeSet attrs) {
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DashboardDimmerBar);

        try {
            minValue = array.getInt(R.styleable.DashboardDimmerBar_min, 0);
            maxValue = array.getInt(R.styleable.DashboardDimmerBar_max, maxValue);
            // Assigned directly to the field, so the value attribute is not clamped to the range
            // and no listener is notified.
            value = array.getInt(R.styleable.DashboardDimmerBar_value, 0);
            offsetX = array.getDimensionPixelOffset(R.styleable.DashboardDimmerBar_offsetX, 0);
            offsetY = array.getDimensionPixelOffset(R.styleable.DashboardDimmerBar_offsetY, 0);

            setMinimumWidth(array.getDimensionPixelSize(R.styleable.DashboardDimmerBar_android_minWidth, 0));
            setMinimumHeight(array.getDimensionPixelSize(R.styleable.DashboardDimmerBar_android_minHeight, 0));

            setIconPadding(array.getDimensionPixelSize(R.styleable.DashboardDimmerBar_iconPadding,
                            ViewUtil.DpToPx(context, 15f)));

            setShowThumb(array.getBoolean(R.styleable.DashboardDimmerBar_showThumb, true));

            // Thumb ratio (width/height)
            float thumbRatio = array.getFloat(R.styleable.DashboardDimmerBar_thumbRatio, (float)10/23);
            // Only a non-default ratio is passed on, so thumbRatio stays null when the attribute
            // is absent or equals 10/23.
            if (thumbRatio != ((float)10/23))
                setThumbRatio(thumbRatio);

            // Background. Either expects a background drawable or a valid resource (drawable
            if (array.hasValue(R.styleable.DashboardDimmerBar_android_background)) {
                setBackground(array.getDrawable(R.styleable.DashboardDimmerBar_android_background));
            } else {
                setBackground(AppCompatResources.getDrawable(context, R.drawable.dashboard_slider_bg_full));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            array.recycle();
        }
    }

    /**
     * Clamps, then commits without asking the valueChangedListener. Example with range 0..10: 14
     * becomes 10, and -3 becomes 0. An unchanged result returns early, so neither the inverse
     * binding listener nor the redraw fires.
     */
    public final void applyValue(int newValue, boolean notifyChanged) {
        // Keep value in range
        if (newValue > maxValue)
            newValue = maxValue;
        else if (newValue < minValue)
            newValue = minValue;

        // Validate range and apply new value
        if (value == newValue)
            return;

        this.value = newValue;

        if (notifyChanged && valueInverseBindingListener != null)
            valueInverseBindingListener.onChange();

        // postInvalidate is used so the repaint request is valid from any thread.
        postInvalidate();
    }

    public int getIconPadding() {
        return iconPadding;
    }

    public float getIconScale() {
        return iconScale;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public float getThumbRatio() {
        // Yields defaultThumbRatio while no ratio has been set.
        return MiscUtil.GetValueOrDefault(thumbRatio, defaultThumbRatio);
    }

    public int getValue() {
        // In tracking mode, use tracking value instead
        return trackingValue == null ? value : trackingValue;
    }

    public boolean isShowIcons() {
        return showIcons;
    }

    @Override
    public boolean isThumbShown() {
        return showThumb;
    }

    public boolean isTracking() {
        return tracking;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background is stretched over trackBounds, which onLayout sets to the whole view.
        if (background != null){
            background.setBounds(trackBounds);
            background.draw(canvas);
        }

        // Icons are drawn before the thumb, so the thumb covers an icon when it slides over it.
        if (showIcons){
            rightIcon.setBounds(rightBounds);
            rightIcon.draw(canvas);

            leftIcon.setBounds(leftIconBounds);
            leftIcon.draw(canvas);
        }

        // trackWidth, width and height come from onLayout, so nothing is drawn before the first
        // layout pass.
        if (showThumb && trackWidth > 0 && height > 0 && width > 0 && thumbDrawable != null) {
            // Calculate offset from the minimum
            float totalValues = maxValue - minValue;
            int currentValue = MiscUtil.GetValueOrDefault(trackingValue, value) - minValue;
            // Maps the value linearly onto the track. Example: paddingLeft 4, trackWidth 100,
            // range 0..10, value 5 gives left = round(4 + 10*5) = 54. At the maximum, left equals
            // paddingLeft + trackWidth, so the thumb's right edge meets the right padding.
            thumbRect.left = Math.round(getPaddingLeft() + (trackWidth / totalValues) * currentValue) + offsetX;
            thumbRect.right = thumbRect.left + thumbWidth;

            // Draw the thumb
            thumbDrawable.setBounds(thumbRect);
            thumbDrawable.draw(canvas);

            // The inner drawable sits inside the thumb, shrunk by the insets onLayout computed;
            // thumbRect.top and bottom also come from onLayout.
            innerBounds.set(
                    thumbRect.left + innerInsetX,
                    thumbRect.top + innerInsetY,
                    thumbRect.right - innerInsetX,
                    thumbRect.bottom - innerInsetY);
            innerDrawable.setBounds(innerBounds);
            innerDrawable.draw(canvas);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Setters that change padding, icons, the ratio or offsetY set layoutDirty so the bounds
        // are rebuilt even when the size has not changed.
        if (!(changed || layoutDirty))
            return;

        layoutDirty = false;

        width = right - left;
        height = bottom - top;

        // Track width is the complete width minus the thumb width minus horizontal padding to accomodate for proper indication of the curret value
        trackWidth = width != 0 && height != 0 ? width - thumbWidth - getPaddingLeft() - getPaddingRight() : 0;
        if (trackWidth > 0 && height > 0) {
            // We have a track length and our size is non-zero.
            // We need the thumb height now

            if (Math.max(height - getPaddingBottom() - getPaddingTop(), 0) > 0) {
                // Enable drawing of the seekbar background
                if (willNotDraw()) {
                    // A view flagged willNotDraw skips onDraw, so drawing is turned on only when
                    // there is vertical room between the paddings.
                    setWillNotDraw(false);
                }

                // Takes the smaller of the padded top and the vertically centred top. Example:
                // height 48, thumbHeight 40, paddingTop 4, offsetY 0 gives centred = 4 +
                // (48-40-4)/2 = 6, and the result is min(4, 6) = 4.
                thumbRect.top = Math.min(getPaddingTop() + offsetY, getPaddingTop() + offsetY + (height - thumbHeight - getPaddingTop()) / 2); // Make sure it doesn't go below half fill

                // With the example above, bottom = 48 - 4 + 0 + 0 = 44, so the thumb is 40 high.
                // offsetY is added to the top once and to the bottom twice.
                thumbRect.bottom = height - thumbRect.top + offsetY + offsetY;

                int h = thumbRect.height();
                int w = thumbRect.width();
                // Thumb width follows the height and the ratio: 40 * 0.4348 = 17.39, truncated to
                // 17 below.
                float thumbWidth = h * getThumbRatio();

                if (thumbWidth != w) {
                    this.thumbWidth = (int)thumbWidth;
                    int ih = this.innerDrawable.getIntrinsicWidth();
                    int iw = this.innerDrawable.getIntrinsicHeight();

                    // Centres the inner drawable at 80% of its intrinsic width and 90% of its
                    // intrinsic height. Example: intrinsic 10x20 inside a 17x40 thumb gives insetX
                    // (17-8)/2 = 4 and insetY (40-18)/2 = 11.
                    innerInsetX = (this.thumbWidth - (int)(ih * .8)) / 2;
                    innerInsetY = (h - (int)(iw * .9)) / 2;

                    // Shrinks the track by the new thumb width so the maximum value still fits
                    // inside the padding.
                    trackWidth = width - this.thumbWidth - getPaddingLeft() - getPaddingRight();
                }
            } else if (!willNotDraw()) {
                // Disable allDrawing of the seekbar background
                setWillNotDraw(true);
            }

            // Icons are square, using the scaled width for both sides, and are vertically centred.
            // Example: height 48, icon width 24 gives top 12 and bottom 36.
            leftIconBounds.left = iconPadding;
            leftIconBounds.top = Math.round((height - leftIconWidth) / 2f);
            leftIconBounds.right = leftIconBounds.left + leftIconWidth;
            leftIconBounds.bottom = leftIconBounds.top + leftIconWidth;

            rightBounds.left = width - iconPadding - rightIconWidth;
            rightBounds.top = Math.round((height - rightIconWidth) / 2f);
            rightBounds.right = width - iconPadding;
            rightBounds.bottom = rightBounds.top + rightIconWidth;

            new StringBuilder().append("Bounds: ").append(rightBounds);

            // Covers the whole view and is used only as the background bounds.
            trackBounds.set(0, 0, width, height);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;
        // EXACTLY takes the parent's size, AT_MOST caps the content width at the limit, and
        // UNSPECIFIED uses the content width but not less than minWidth. Height follows the same
        // rules.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                width = Math.min(contentWidth, widthSize);
                break;
            default:
                width = Math.max(contentWidth, minWidth);
                break;
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(contentHeight, heightSize);
                break;
            default:
                height = Math.max(contentHeight, minHeight);
                break;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Touch handling inherited from View, such as click listeners, takes precedence; the
        // slider logic runs only when super did not consume the event.
        if (super.onTouchEvent(event))
            return true;

        if (isEnabled()) {
            // Multi-touch, or a thumb with no width, goes to the else branch, which ends any drag
            // without committing.
            if (event.getPointerCount() == 1 && thumbWidth > 0) {
                int action = event.getAction();
                // Subtracting half the thumb width makes the thumb centre follow the finger.
                // Example: paddingLeft 4, thumbWidth 17, touch at 62.5 gives x = 50; with
                // trackWidth 100 and range 0..10, round(0.1*50) = 5.
                float x = (event.getX() - this.getPaddingLeft()) - (float)thumbWidth / 2;

                float modifier = maxValue - minValue;
                int trackingValue = Math.min(maxValue, Math.max(minValue, minValue + Math.round((modifier / trackWidth) * x)));

                new StringBuilder().append("X: ").append((int) x).append("/").append(trackWidth)
                        .append(", TrackingValue: ").append(trackingValue).append("/").append(modifier);

                boolean update;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning true on the first down is what makes the framework keep
                        // sending the move and up events of this gesture.
                        if (!tracking) {
                            tracking = true;
                            this.trackingValue = trackingValue;
                            dispatchStartTracking();

                            update = true;
                        } else
                            update = false;

                        invalidate();
                        return update;
                    case MotionEvent.ACTION_UP:
                        if (tracking) {
                            this.trackingValue = trackingValue;
                            // onStopTracking fires before onValueChanged. If onValueChanged
                            // returns false, nothing is committed and the thumb returns to the
                            // committed value once trackingValue is cleared.
                            dispatchStopTracking();
                            if (dispatchValueChanged(this.trackingValue, true)) {

                                // notifyChanged true here, so a drag updates the two-way binding.
                                applyValue(this.trackingValue, true);
                            }

                            update = true;
                        } else
                            update = false;

                        tracking = false;
                        this.trackingValue = null;

                        invalidate();
                        return update;
                    // Treated the same as cancel: tracking ends, the listener is told it stopped,
                    // and nothing is committed.
                    case -1:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        // Cancelled: stop tracking without applying the value
                        if (tracking)
                            dispatchStopTracking();

                        this.trackingValue = null;
                        tracking = false;

                        invalidate();
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        if (tracking) {
                            update = true;
                            // trackingValue is non-null while tracking because it was set on down.
                            // A move outside the view's vertical extent keeps the last value but
                            // still consumes the event.
                            if (trackingValue != this.trackingValue && event.getY() >= 0 && event.getY() <= this.getHeight()) {
                                this.trackingValue = trackingValue;
                                dispatchOnTracking(getValue());
                            }

                            invalidate();
                            return update;
                        } else {
                            invalidate();
                            return false;
                        }
                    default:
                        invalidate();
                        return false;
                }
            } else {
                // Ends a drag without committing when a second pointer appears or the thumb has no
                // width.
                if (tracking && valueChangedListener != null)
                    valueChangedListener.onStopTracking(this);

                trackingValue = null;
                tracking = false;

                invalidate();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void setBackground(Drawable drawable) {
        // The drawable is kept in this class and painted in onDraw; super.setBackground is not
        // called.
        background = drawable;

        if (drawable != null){
            backgroundWidth = drawable.getIntrinsicWidth();
            backgroundHeight = drawable.getIntrinsicHeight();
        } else
            backgroundWidth = backgroundHeight = 0;

        // A background with a new intrinsic size can change the preferred size, and
        // updateContentSize requests a layout only in that case.
        updateContentSize();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling the view mid-drag ends the drag without committing the tracking value.
        if (!enabled && tracking) {
            if (valueChangedListener != null)
                valueChangedListener.onStopTracking(this);

            tracking = false;
            this.trackingValue = null;
        }
    }

    public void setIconPadding(int padding) {
        iconPadding = padding;
        layoutDirty = true;
        // forceLayout only marks this view; layoutDirty makes the next layout pass rebuild the
        // icon bounds even without a size change.
        forceLayout();
        postInvalidate();
    }

    public void setIconScale(float scale) {
        if (scale == iconScale)
            return;

        iconScale = scale;

        // Both widths are rescaled from the intrinsic size, not from the previous scaled width, so
        // repeated calls do not compound.
        if (leftIcon != null)
            leftIconWidth = Math.round(leftIcon.getIntrinsicWidth() * iconScale);

        if (rightIcon != null)
            rightIconWidth = Math.round(rightIcon.getIntrinsicWidth() * iconScale);

        layoutDirty = true;

        if (!isLayoutRequested())
            requestLayout();

        postInvalidate();
    }

    public void setLeftResource(@DrawableRes int resource) {
        if (leftResId == resource)
            return;

        leftResId = resource;
        Drawable drawable = AppCompatResources.getDrawable(getContext(), resource);
        if (drawable != null) {
            // mutate keeps the tint from being applied to other users of the same drawable
            // resource.
            Drawable result = drawable.mutate();
            DrawableCompat.setTint(result, getResources().getColor(R.color.view_background));
            leftIcon = result;
            leftIconWidth = Math.round(leftIcon.getIntrinsicWidth() * iconScale);
            layoutDirty = true;

            if (!isLayoutRequested())
                requestLayout();

            postInvalidate();
        }
    }

    public void setMaxValue(int max) {
        if (max < minValue){
            throw new RuntimeException("max value has to be greater or equal minimum.");
        }

        maxValue = max;

        // The clamp goes through setValue, so the valueChangedListener may veto it and leave the
        // value outside the new range.
        if (getValue() > maxValue)
            setValue(maxValue);
    }

    public void setMinValue(int min) {
        if (min > maxValue){
            throw new RuntimeException("min value has to be less or equal maximum.");
        }

        minValue = min;

        if (getValue() < minValue)
            setValue(minValue);
    }

    @Override
    public void setMinimumHeight(int minHeight) {
        // The class's own field never goes negative, while the superclass receives the raw value.
        this.minHeight = Math.max(minHeight, 0);
        super.setMinimumHeight(minHeight);
    }

    @Override
    public void setMinimumWidth(int minWidth) {
        this.minWidth = Math.max(minWidth, 0);
        super.setMinimumWidth(minWidth);
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        layoutDirty = true;
        if (!isLayoutRequested())
            requestLayout();
        postInvalidate();
    }

    public void setRightResource(@DrawableRes int resource) {
        if (rightResId == resource)
            return;

        rightResId = resource;
        Drawable drawable = AppCompatResources.getDrawable(getContext(), resource);
        if (drawable != null) {
            Drawable result = drawable.mutate();
            DrawableCompat.setTint(result, getResources().getColor(R.color.view_background));
            rightIcon = result;
            rightIconWidth = Math.round(rightIcon.getIntrinsicWidth() * iconScale);
            layoutDirty = true;

            if (!isLayoutRequested())
                requestLayout();

            postInvalidate();
        }
    }

    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
        postInvalidate();
    }

    @Override
    public void setShowThumb(boolean show) {
        if (showThumb != show){
            showThumb = show;

            // Repaint
            postInvalidate();
        }
    }

    public void setThumb(Drawable drawable) {
        thumbDrawable = drawable;
        if (drawable != null) {
            // thumbWidth from the drawable feeds the content size; onLayout later replaces it with
            // the ratio-derived width.
            thumbHeight = thumbDrawable.getIntrinsicHeight();
            thumbWidth = thumbDrawable.getIntrinsicWidth();
        } else
            thumbHeight = this.thumbWidth = 0;

        updateContentSize();
    }

    public void setThumbRatio(float ratio){
        if (!Float.isNaN(ratio)){
            // NaN is ignored, and smaller ratios are raised to the default; for example 0.3
            // becomes about 0.4348.
            ratio = Math.max(ratio, defaultThumbRatio);
            if (thumbRatio == null || ratio != thumbRatio){
                thumbRatio = ratio;
                layoutDirty = true;

                if (!isLayoutRequested())
                    requestLayout();

                postInvalidate();
            }
        }
    }

    public void setValue(int value) {
        if (value > maxValue)
            value = maxValue;
        else if (value < minValue)
            value = minValue;

        // Validate range and apply new value
        if (this.value != value && dispatchValueChanged(value, false))
            applyValue(value, true);
    }

    private void setValueInverseBindingListener(@Nullable final InverseBindingListener valueInverseBindingListener) {
        this.valueInverseBindingListener = valueInverseBindingListener;
    }

    public void setValueSilently(int value) {
        // Skips the valueChangedListener check but, with notifyChanged true, still fires the
        // inverse binding listener.
        applyValue(value, true);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        valueChangedListener = listener;
    }

    public void dispatchOnTracking(int value) {
        if (valueChangedListener != null)
            valueChangedListener.onTracking(this, value);
    }

    public void dispatchStartTracking() {
        if (valueChangedListener != null)
            valueChangedListener.onStartTracking(this);
    }

    public void dispatchStopTracking() {
        if (valueChangedListener != null)
            valueChangedListener.onStopTracking(this);
    }

    public boolean dispatchValueChanged(int value, boolean fromUser) {
        // With no listener set, every change is accepted.
        return valueChangedListener == null || valueChangedListener.onValueChanged(this, value, fromUser);
    }

    public interface OnValueChangedListener {
        void onStartTracking(DashboardDimmerBar bar);

        void onStopTracking(DashboardDimmerBar bar);

        void onTracking(DashboardDimmerBar bar, int value);

        /**
         * Returning false rejects the value both for setValue and for a finished drag.
         */
        boolean onValueChanged(DashboardDimmerBar bar, int value, boolean fromUser);
    }
}
