/*
 * A horizontal slider view that holds an integer value clamped to a min..max range, draws two
 * fixed indicator drawables near its ends, and draws a thumb placed in proportion to the value
 * along a track. Construction runs init, which reads the styled attributes and installs the
 * background and thumb; each of those recomputes the content size that onMeasure later uses.
 * onLayout derives the track width, the thumb's vertical band and the indicator bounds, and onDraw
 * sets the thumb's horizontal position. During a touch drag a separate trackingValue is kept, and
 * getValue reports it. On release the new value is committed after the OnValueChangedListener
 * accepts it, and the data-binding inverse listener is then told; static binding adapters connect
 * the value both ways.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

import de.quadato.common.types.ThumbView;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.R;

public class DimmerBar extends View implements ThumbView {
    public static final String TAG = DimmerBar.class.getSimpleName();
    /**
     * Intrinsic size of the background drawable, set in setBackground and used as a lower bound
     * for the content size.
     */
    public int backgroundWidth;
    /**
     * Taken from the right indicator's intrinsic width and used as both width and height of the
     * two square indicator areas.
     */
    public int indicatorSize;
    public int backgroundHeight;
    public Drawable leftDrawable;
    public Drawable rightDrawable;
    /**
     * Filled in onLayout and applied to the indicator drawables in onDraw.
     */
    public Rect leftBounds;
    public Rect rightBounds;

    /**
     * onValueChanged returns whether a proposed value is accepted, and false vetoes it. Its
     * boolean is true for a touch release and false for setValue. onTracking reports the
     * in-progress value while dragging.
     */
    public interface OnValueChangedListener {
        void onStartTracking(@NonNull DimmerBar dimmerBar);

        void onStopTracking(@NonNull DimmerBar dimmerBar);

        boolean onValueChanged(@NonNull DimmerBar dimmerBar, int i, boolean z);

        void onTracking(@NonNull DimmerBar dimmerBar, int i);
    }

    /**
     * Minimum size computed by updateMinimumSize, which onMeasure uses when the spec is AT_MOST or
     * UNSPECIFIED.
     */
    public int contentHeight;
    public int contentWidth;
    public int offsetY;
    public int margin;
    /**
     * Horizontal travel of the thumb's left edge, set in onLayout; while it is 0, onDraw skips the
     * thumb and touch values cannot be mapped meaningfully.
     */
    public float trackWidth;
    public int thumbHeight;
    public int thumbWidth;
    /**
     * Told through onChange whenever setValueInternal changes the value with notifyChange set.
     */
    public InverseBindingListener inverseBindingListener;
    public Drawable thumbDrawable;
    public int minValue = 0;
    public int maxValue = 10;
    public int value = 0;
    public boolean thumbShown = true;
    public OnValueChangedListener valueChangedListener;
    /**
     * Added to the thumb's computed left edge in onDraw, which shifts the thumb without changing
     * the value mapping.
     */
    public int offsetX;
    public boolean tracking;
    /**
     * Non-null only while a drag is in progress; getValue prefers it over value, so readers see
     * the dragged value before it is committed.
     */
    public Integer trackingValue;
    public int viewHeight;
    public int viewWidth;
    /**
     * Its top and bottom are set in onLayout and its left and right in onDraw, so both must have
     * run before the thumb lands in the right place.
     */
    public Rect thumbRect;

    /**
     * Width is the largest of the background width, the view's minimum width, and, when a thumb
     * exists, the thumb width plus horizontal padding. Height is found the same way. For example,
     * a 300 px background with a 40 px thumb and 10 px padding on each side gives 300, and with no
     * background it gives 60. A relayout is requested only if either dimension changed.
     */
    public final void updateMinimumSize() {
        int oldWidth = contentWidth;
        int oldHeight = contentHeight;
        int width = Math.max(backgroundWidth, getMinimumWidth());
        if (thumbWidth > 0) {
            width = Math.max(thumbWidth + getPaddingLeft() + getPaddingRight(), width);
        }
        this.contentWidth = width;
        int height = Math.max(backgroundHeight, getMinimumHeight());
        if (thumbHeight > 0) {
            height = Math.max(thumbHeight + getPaddingTop() + getPaddingBottom(), height);
        }
        this.contentHeight = height;
        if (!(oldWidth == contentWidth && oldHeight == height)) {
            requestLayout();
        }
    }

    /**
     * The rect objects and indicator drawables are created before setBackground and setThumb run,
     * because layout and drawing read them. indicatorSize relies on the right indicator drawable
     * loading.
     */
    public final void init(Context context, AttributeSet attrs) {
        this.thumbRect = new Rect();
        this.rightDrawable = AppCompatResources.getDrawable(context, R.drawable.dashboard_slider_inner_02);
        this.leftDrawable = AppCompatResources.getDrawable(context, R.drawable.dashboard_slider_inner_01);
        this.indicatorSize = rightDrawable.getIntrinsicWidth();
        this.leftBounds = new Rect();
        this.rightBounds = new Rect();
        // The view renders through a hardware layer with the drawing cache on.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setDrawingCacheEnabled(true);
        this.margin = ViewUtil.DpToPx(context, 15.0F);

        // The typed array is recycled in finally even if reading fails. After a failure the fields
        // keep whatever was read so far, and any unread drawable falls back to the defaults below.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DimmerBar);
        Drawable background = null;
        Drawable thumb = null;
        try {
            this.minValue = attributes.getInt(R.styleable.DimmerBar_min, 0);
            // Without a max attribute, the field's 10 stays.
            this.maxValue = attributes.getInt(R.styleable.DimmerBar_max, maxValue);
            this.value = attributes.getInt(R.styleable.DimmerBar_value, 0);
            this.offsetX = attributes.getDimensionPixelOffset(R.styleable.DimmerBar_offsetX, 0);
            this.offsetY = attributes.getDimensionPixelOffset(R.styleable.DimmerBar_offsetY, 0);

            thumb = attributes.getDrawable(R.styleable.DimmerBar_tasteDrawable);
            background = attributes.getDrawable(R.styleable.DimmerBar_backgroundDrawable);
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            attributes.recycle();
        }
        // A missing background or thumb attribute falls back to the built-in slider drawables, so
        // both are normally set after init.
        if (background == null) {
            background = AppCompatResources.getDrawable(context, R.drawable.dashboard_slider_bg_full);
        }
        setBackground(background);
        if (thumb == null) {
            thumb = AppCompatResources.getDrawable(context, R.drawable.dimmer_taste_fixed);
        }
        setThumb(thumb);
    }

    /**
     * Returns getValue, so during a drag data binding reads the in-progress tracking value; a null
     * view throws instead of returning a default.
     */
    @InverseBindingAdapter(attribute = "value", event = "valueAttrChanged")
    public static int GetValue(DimmerBar view) {
        if (view != null) {
            return view.getValue();
        }
        throw new IllegalArgumentException("value is null");
    }

    /**
     * Skipping an equal value stops a binding loop. The value is clamped and stored without
     * consulting the OnValueChangedListener or notifying the inverse listener.
     */
    @BindingAdapter({"value"})
    public static void SetValue(DimmerBar view, int newValue) {
        if (view != null && view.getValue() != newValue) {
            view.setValueInternal(newValue, false);
        }
    }

    /**
     * Stores the listener that data binding calls to read the value back through GetValue.
     */
    @BindingAdapter({"valueAttrChanged"})
    public static void SetValue(DimmerBar view, @Nullable InverseBindingListener newListener) {
        if (view != null) {
            view.setValueInverseBindingListener(newListener);
        }
    }

    /**
     * Takes exactly the same path as the value adapter: clamped, no listener veto, no inverse
     * notification.
     */
    @BindingAdapter({"valueSilently"})
    public static void SetValueSilently(DimmerBar view, int newValue) {
        if (view != null && view.getValue() != newValue) {
            view.setValueInternal(newValue, false);
        }
    }

    /**
     * Clamps to the range before comparing; with min 0 and max 10, 14 becomes 10 and -3 becomes 0.
     * Nothing happens when the clamped value equals the stored one. Otherwise it stores the value,
     * optionally notifies the inverse listener, and posts a redraw, which may be requested from
     * any thread.
     */
    public final void setValueInternal(int value, boolean notifyChange) {
        if (value > maxValue) {
            value = maxValue;
        } else if (value < minValue) {
            value = minValue;
        }
        if (this.value != value) {
            this.value = value;
            if (notifyChange && this.inverseBindingListener != null) {
                this.inverseBindingListener.onChange();
            }
            postInvalidate();
        }
    }

    private void setValueInverseBindingListener(@Nullable InverseBindingListener inverseBindingListener) {
        this.inverseBindingListener = inverseBindingListener;
    }

    public DimmerBar(Context context) {
        this(context, null);
    }

    public DimmerBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor funnels here, so init runs once per instance after the base View is built.
     */
    public DimmerBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public int getMaxValue() {
        return this.maxValue;
    }

    public int getMinValue() {
        return this.minValue;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    public void setOffsetX(int offset) {
        this.offsetX = offset;
    }

    /**
     * Throws when the new max is below min. If the current value (or tracking value) exceeds it,
     * the value is lowered through setValue, which consults the listener and notifies data
     * binding.
     */
    public void setMaxValue(int max) {
        if (max < this.minValue) {
            throw new RuntimeException("max value has to be greater or equal minimum.");
        }
        this.maxValue = max;
        int value = getValue();
        int newValue = this.maxValue;
        if (value > newValue) {
            setValue(newValue);
        }
    }

    /**
     * Mirrors setMaxValue: throws above max, and raises the value through setValue when it falls
     * below the new min.
     */
    public void setMinValue(int min) {
        if (min > this.maxValue) {
            throw new RuntimeException("min value has to be less or equal maximum.");
        }
        this.minValue = min;
        int value = getValue();
        int newValue = this.minValue;
        if (value < newValue) {
            setValue(newValue);
        }
    }

    public void setOffsetY(int offset) {
        // onLayout places the thumb only on a bounds change, so it moves by the change here.
        thumbRect.offset(0, offset - this.offsetY);
        this.offsetY = offset;
        forceLayout();
        postInvalidate();
    }

    public boolean isTracking() {
        return tracking;
    }

    @Override
    public boolean isThumbShown() {
        return thumbShown;
    }

    /**
     * A null thumb zeroes both sizes; onDraw then skips the thumb and onTouchEvent treats every
     * event as ending a drag, since both check for a thumb.
     */
    public void setThumb(@Nullable Drawable drawable) {
        this.thumbDrawable = drawable;
        if (drawable != null) {
            this.thumbWidth = drawable.getIntrinsicWidth();
            this.thumbHeight = this.thumbDrawable.getIntrinsicHeight();
        } else {
            this.thumbWidth = 0;
            this.thumbHeight = this.thumbWidth;
        }
        updateMinimumSize();
    }

    /**
     * The background's intrinsic size feeds the minimum-size calculation; a null background
     * contributes 0.
     */
    @Override
    public void setBackground(@Nullable Drawable drawable) {
        super.setBackground(drawable);
        if (drawable != null) {
            this.backgroundWidth = drawable.getIntrinsicWidth();
            this.backgroundHeight = drawable.getIntrinsicHeight();
        } else {
            this.backgroundHeight = 0;
            this.backgroundWidth = backgroundHeight;
        }
        updateMinimumSize();
    }

    @Override
    public void setShowThumb(boolean show) {
        if (thumbShown != show) {
            thumbShown = show;
            postInvalidate();
        }
    }

    /**
     * Clamps, ignores an unchanged value, then asks the listener with byUser false. The value is
     * committed, and the inverse listener notified, only if the listener accepts it or none is
     * set. For example, with range 0..10, setValue(12) proposes 10.
     */
    public void setValue(int value) {
        if (value > maxValue) {
            value = maxValue;
        } else if (value < this.minValue) {
            value = this.minValue;
        }
        if (this.value != value && dispatchValueChanged(value, false)) {
            setValueInternal(value, true);
        }
    }

    /**
     * Bypasses the OnValueChangedListener but passes notifyChange true, so the inverse binding
     * listener is still told of a change.
     */
    public void setValueSilently(int value) {
        setValueInternal(value, true);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        valueChangedListener = listener;
    }

    public void dispatchOnTracking(int value) {
        if (valueChangedListener != null) {
            valueChangedListener.onTracking(this, value);
        }
    }

    public void dispatchStartTracking() {
        if (valueChangedListener != null) {
            valueChangedListener.onStartTracking(this);
        }
    }

    public void dispatchStopTracking() {
        if (valueChangedListener != null) {
            valueChangedListener.onStopTracking(this);
        }
    }

    /**
     * With no listener set, every proposed value counts as accepted.
     */
    public boolean dispatchValueChanged(int value, boolean byUser) {
        return valueChangedListener == null || valueChangedListener.onValueChanged(this, value, byUser);
    }

    public int getValue() {
        return trackingValue == null ? value : trackingValue.intValue();
    }

    /**
     * The indicators are drawn first so the thumb sits on top. The thumb's left edge is left
     * padding plus trackWidth times (value - min) / (max - min), plus offsetX. With padding 10,
     * trackWidth 240, range 0..10 and value 5, that is 10 + 120 = 130 before offsetX.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rightDrawable.setBounds(rightBounds);
        rightDrawable.draw(canvas);
        leftDrawable.setBounds(leftBounds);
        leftDrawable.draw(canvas);
        if (thumbShown && trackWidth > 0 && viewHeight > 0 && viewWidth > 0 && this.thumbDrawable != null) {
            float maxProgress = (float) (maxValue - minValue);
            int progress = MiscUtil.GetValueOrDefault(this.trackingValue, value).intValue() - minValue;
            this.thumbRect.left = Math.round(((float) getPaddingLeft()) + trackWidth / maxProgress * progress) + offsetX;
            this.thumbRect.right = this.thumbRect.left + thumbWidth;
            this.thumbDrawable.setBounds(this.thumbRect);
            this.thumbDrawable.draw(canvas);
        }
    }

    /**
     * Work happens only when the bounds changed. trackWidth is the width minus the thumb width and
     * horizontal padding, so at max the thumb's right edge meets the right padding; 300 wide with
     * a 40 px thumb and 10 px padding per side gives 240.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            trackWidth = (viewWidth != 0 && viewHeight != 0) ? (((float) ((right - left) - thumbWidth)) - getPaddingLeft()) - getPaddingRight() : 0;
            int height = bottom - top;
            if (trackWidth > 0 && height > 0) {
                // The thumb is centered in the padded height and shifted by offsetY, never
                // starting above paddingTop + offsetY, and its height is capped at the available
                // height. With height 60, padding 5 and a 30 px thumb, the available height is 50
                // and top = 5 + offsetY + 10. With no room, drawing is turned off entirely.
                int thumbAvailHeight = Math.max((height - getPaddingBottom()) - getPaddingTop(), 0);
                if (thumbAvailHeight > 0) {
                    setWillNotDraw(false);
                    this.thumbRect.top = Math.max(getPaddingTop() + offsetY, (getPaddingTop() + offsetY) + ((thumbAvailHeight - thumbHeight) / 2));
                    this.thumbRect.bottom = thumbRect.top + Math.min(thumbHeight, thumbAvailHeight);
                } else {
                    setWillNotDraw(true);
                }

                // Both indicators are indicatorSize squares, centered vertically and inset by
                // margin from the left and right edges.
                leftBounds.left = margin;
                leftBounds.top = (viewHeight - indicatorSize) / 2;
                leftBounds.right = leftBounds.left + indicatorSize;
                leftBounds.bottom = leftBounds.top + indicatorSize;

                rightBounds.left = viewWidth - margin - indicatorSize;
                rightBounds.top = leftBounds.top;
                rightBounds.right = viewWidth - margin;
                rightBounds.bottom = leftBounds.bottom;
            }
        }
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // The locals named mode and thumbHeight are reused to hold the chosen width and height.
        // For example, AT_MOST 500 with a content width of 300 yields 300.
        int mode = MeasureSpec.getMode(widthSpec);
        int clientWidth = MeasureSpec.getSize(widthSpec);
        int thumbHeight = MeasureSpec.getSize(heightSpec);
        int drawableMaxHeight = MeasureSpec.getMode(heightSpec);
        // AT_MOST caps the content size by the spec.
        // EXACTLY takes the spec size, and UNSPECIFIED takes the content size. This overrides what
        // super.onMeasure set.
        switch (mode) {
            case MeasureSpec.AT_MOST:
                mode = Math.min(this.contentWidth, clientWidth);
                break;
            case MeasureSpec.EXACTLY:
                mode = clientWidth;
                break;
            default:
                mode = this.contentWidth;
                break;
        }
        switch (drawableMaxHeight) {
            case MeasureSpec.AT_MOST:
                thumbHeight = Math.min(this.contentHeight, thumbHeight);
                break;
            case MeasureSpec.EXACTLY:
                break;
            default:
                thumbHeight = this.contentHeight;
                break;
        }
        setMeasuredDimension(mode, thumbHeight);
    }

    /**
     * A disabled view defers to the base View handling. Only single-pointer events on a view with
     * a thumb are interpreted; anything else ends a drag without committing.
     */
    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        boolean handled = false;
        if (event.getPointerCount() == 1 && thumbWidth > 0) {
            // Half the thumb width is subtracted so the thumb's center follows the finger. With
            // padding 10, a 40 px thumb, trackWidth 240 and range 0..10, a touch at x 150 gives
            // 120, round(10 / 240 * 120) = 5.
            float x = (event.getX() - ((float) getPaddingLeft())) - (((float) thumbWidth) / 2.0f);
            int trackingValue = Math.min(maxValue, Math.max(minValue, Math.round((((float) (maxValue - minValue)) / trackWidth) * x) + minValue));
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("X: ");
            stringBuilder.append((int) x);
            stringBuilder.append(", TrackingValue: ");
            stringBuilder.append(trackingValue);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new drag starts only if none is active; the listener gets onStartTracking
                    // and then the first onTracking value. A repeated down is left unhandled.
                    if (!tracking) {
                        tracking = true;
                        this.trackingValue = trackingValue;
                        if (valueChangedListener != null) {
                            valueChangedListener.onStartTracking(this);
                            valueChangedListener.onTracking(this, this.trackingValue);
                        }
                        handled = true;
                        break;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (tracking) {
                        if (valueChangedListener != null) {
                            valueChangedListener.onStopTracking(this);
                        }
                        // onStopTracking is sent on every release that ends a drag. The new value
                        // is kept only when the finger is released within the view's height, and
                        // only if the listener accepts it. The inverse binding listener is then
                        // told.
                        if (event.getY() < 0.0f || event.getY() > ((float) getHeight())) {
                            handled = false;
                        } else {
                            this.trackingValue = Integer.valueOf(trackingValue);
                            if (valueChangedListener != null) {
                                if (valueChangedListener.onValueChanged(this, this.trackingValue, true)) {
                                    setValueInternal(this.trackingValue, true);
                                }
                            } else {
                                setValueInternal(this.trackingValue, true);
                            }
                            handled = true;
                        }
                    } else {
                        handled = false;
                    }
                    tracking = false;
                    this.trackingValue = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The tracking value moves only when it differs and the finger is within the
                    // view's height; outside it the last value is held, but the event is still
                    // consumed.
                    if (tracking) {
                        if (!(trackingValue == this.trackingValue.intValue() || event.getY() < 0.0f)) {
                            if (event.getY() <= ((float) getHeight())) {
                                this.trackingValue = trackingValue;
                                if (valueChangedListener != null) {
                                    valueChangedListener.onTracking(this, this.trackingValue);
                                }
                            }
                        }
                        handled = true;
                        break;
                    }
                    break;
                case -1:
                // Cancel and outside events end any drag with onStopTracking and discard the
                // tracking value without committing it.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    if (tracking && valueChangedListener != null) {
                        valueChangedListener.onStopTracking(this);
                    }
                    this.trackingValue = null;
                    tracking = false;
                    break;
            }
        } else {
            // A second pointer or a missing thumb aborts the drag the same way, with no commit.
            if (tracking && valueChangedListener != null) {
                valueChangedListener.onStopTracking(this);
            }
            this.trackingValue = null;
            tracking = false;
        }
        // Redraws after every event so the thumb reflects the current tracking or stored value.
        invalidate();
        return handled;
    }
}
