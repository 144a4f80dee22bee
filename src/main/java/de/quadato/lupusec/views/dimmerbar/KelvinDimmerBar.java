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

import de.quadato.common.types.ThumbView;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.lupusec.R;

/**
 * Represents a seekbar.
 */
public class KelvinDimmerBar extends View implements ThumbView {

    /**
     * Tag string for logging, taken from the class name.
     */
    public static final String TAG = KelvinDimmerBar.class.getSimpleName();

    public Rect thumbBounds;
    public float trackWidth;
    public int backgroundWidth;
    public int backgroundHeight;
    public Drawable thumbDrawable;
    public int thumbWidth;
    public int thumbHeight;
    public int defaultThumbPadding;
    public int maxValue = 10;
    public int minValue = 0;
    public int value = 0;
    public int offsetX;
    public int offsetY;
    public boolean tracking;

    public boolean showThumb = true;
    
    @Nullable
    public Integer trackingValue;
    @Nullable
    public OnValueChangedListener listener;
    
    public KelvinDimmerBar(Context context) {
        this(context, null);
    }

    public KelvinDimmerBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KelvinDimmerBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Setter for max allowed value of the bar.
     *
     * @param maxValue The desired max value for the bar.
     */
    public void setMaxValue(int maxValue) {
        // Equal bounds are allowed. A max below minValue is rejected with an exception and nothing
        // changes.
        if (maxValue >= minValue) {
            this.maxValue = maxValue;

            // If value now is greater than max, correct the value by setting the max.
            // Calling this also takes care about calling invalidate
            if (getValue() > this.maxValue) {
                // Lowering the max clamps the current value, which also notifies the listener with
                // fromUser false.
                setValue(this.maxValue);
            }
        } else {
            throw new RuntimeException("max value has to be greater or equal minimum.");
        }
    }

    public int getMinValue() {
        return minValue;
    }

    /**
     * Setter for min allowed value of the bar.
     *
     * @param minValue The desired minimum value for the bar.
     */
    public void setMinValue(int minValue) {
        // Equal bounds are allowed. A min above maxValue is rejected with an exception and nothing
        // changes.
        if (minValue <= maxValue) {
            this.minValue = minValue;

            // If value now is less than min, correct the value by setting the min.
            // Calling this also takes care about calling invalidate
            if (getValue() < this.minValue) {
                // Raising the min clamps the current value, which also notifies the listener with
                // fromUser false.
                setValue(this.minValue);
            }
        } else {
            throw new RuntimeException("min value has to be less or equal maximum.");
        }
    }

    public int getValue() {
        return value;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        // Not redrawn here; onDraw reads offsetX on the next pass.
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public boolean isTracking() {
        return tracking;
    }

    public int height;
    public int width;
    public int desiredWidth;
    public int desiredHeight;

    /**
     * Calculates the dimesions the view needs.
     */
    public final void updateDesiredSize() {
        // Keeps the old size so layout is only requested when the result actually differs.
        int oldDesiredWidth = desiredWidth;
        int oldDesiredHeight = desiredHeight;
        // The background's intrinsic size sets the base, so the bar is never smaller than its
        // background or the minimum width.
        desiredWidth = Math.max(backgroundWidth, getMinimumWidth());
        // The width must also fit the thumb plus horizontal padding, e.g. a 40px thumb with 10px
        // padding each side needs at least 60px.
        desiredWidth = (thumbWidth > 0) ? Math.max(thumbWidth + getPaddingLeft() + getPaddingRight(), desiredWidth) : desiredWidth;

        // Calculate the needed height
        desiredHeight = Math.max(backgroundHeight, getMinimumHeight());
        desiredHeight = (thumbHeight > 0) ? Math.max(thumbHeight + getPaddingTop() + getPaddingBottom(), desiredHeight) : desiredHeight;

        // Only request layout if the desired dimensions changed
        if (oldDesiredWidth != desiredWidth || oldDesiredHeight != desiredHeight) {
            requestLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY keeps the parent's size, AT_MOST caps the desired size at the limit, and
        // UNSPECIFIED uses the desired size as is.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                widthSize = widthSize;
                break;

            case MeasureSpec.AT_MOST:
                widthSize = Math.min(desiredWidth, widthSize);
                break;

            case MeasureSpec.UNSPECIFIED:
            default:
                widthSize = desiredWidth;
                break;
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                heightSize = heightSize;
                break;

            case MeasureSpec.AT_MOST:
                heightSize = Math.min(desiredHeight, heightSize);
                break;

            case MeasureSpec.UNSPECIFIED:
            default:
                heightSize = desiredHeight;
                break;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Reads the needed data from the supplied resources/ values.
     *
     * @param context The context the view lives in.
     * @param attrs   AttributeSet containing specific view configuration
     */
    public final void initAttributes(Context context, @Nullable AttributeSet attrs) {
        thumbBounds = new Rect();

        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setDrawingCacheEnabled(true);
        defaultThumbPadding = ViewUtil.DpToPx(context, 15f);

        Drawable background = null;
        Drawable thumb = null;

        @SuppressLint("Recycle") TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.KelvinDimmerBar);
        try {
            // Values are taken as configured and are not clamped here. If reading fails part way,
            // fields already read keep their values and the drawables fall back to the defaults
            // below.
            minValue = styledAttributes.getInt(R.styleable.KelvinDimmerBar_min, 0);
            maxValue = styledAttributes.getInt(R.styleable.KelvinDimmerBar_max, maxValue);
            value = styledAttributes.getInt(R.styleable.KelvinDimmerBar_value, 0);
            offsetX = styledAttributes.getDimensionPixelOffset(R.styleable.KelvinDimmerBar_offsetX, 0);
            offsetY = styledAttributes.getDimensionPixelOffset(R.styleable.KelvinDimmerBar_offsetY, 0);
            thumb = styledAttributes.getDrawable(R.styleable.KelvinDimmerBar_thumbDrawable);
            background = styledAttributes.getDrawable(R.styleable.KelvinDimmerBar_android_background);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            styledAttributes.recycle();
        }

        // Fall back to the default drawables if none were configured
        if (background == null) {
            background = AppCompatResources.getDrawable(context, R.drawable.dashboard_slider_bg_full);
        }
        // The background is applied before the thumb, and each setter updates the desired size in
        // turn.
        setBackground(background);

        if (thumb == null) {
            thumb = AppCompatResources.getDrawable(context, R.drawable.dimmer_taste_fixed);
        }
        setThumb(thumb);
    }

    /**
     * Sets the background to <code>drawable</code>. The new background can differ in size from the
     * old background. This is important due to the calculation which the view has to do to
     * determine the place the thumb has to be shown later.
     *
     * @param drawable Drawable which should be used
     */
    @Override
    public void setBackground(Drawable drawable) {
        // The background's intrinsic size feeds updateDesiredSize. A null background counts as
        // zero size.
        super.setBackground(drawable);

        if (drawable != null) {
            backgroundWidth = drawable.getIntrinsicWidth();
            backgroundHeight = drawable.getIntrinsicHeight();
        } else {
            backgroundWidth = 0;
            backgroundHeight = 0;
        }
        updateDesiredSize();
    }

    /**
     * Sets the thumb of the bar.
     *
     * @param drawable Drawable which should be drawn as thumb on the {@link KelvinDimmerBar}.
     */
    public void setThumb(Drawable drawable) {
        // The thumb's intrinsic size feeds both the desired size and trackWidth. A null thumb
        // counts as zero size and turns off touch handling.
        thumbDrawable = drawable;

        if (thumbDrawable != null) {
            thumbWidth = thumbDrawable.getIntrinsicWidth();
            thumbHeight = thumbDrawable.getIntrinsicHeight();
        } else {
            thumbWidth = 0;
            thumbHeight = 0;
        }
        updateDesiredSize();
    }

    /**
     * Draws the thumb at the position of the tracked value, or of the current value if no
     * tracking is in progress.
     *
     * @param canvas The canvas to draw on.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showThumb) {
            // Nothing is drawn until a layout pass has set a positive trackWidth and size.
            if (trackWidth > 0 && height > 0 && width > 0 && thumbDrawable != null) {
                int value = MiscUtil.GetValueOrDefault(trackingValue, this.value);

                // Float, so trackWidth / maxMinDiff is not truncated.
                float maxMinDiff = maxValue - minValue;

                int xOffset = value - minValue;

                // Maps the value onto the track. For example, min 0, max 10, trackWidth 200, left
                // padding 10 and value 5 give left = round(10 + 20 * 5) + offsetX = 110 + offsetX.
                thumbBounds.left = Math.round(getPaddingLeft() + (trackWidth / maxMinDiff) * xOffset) + offsetX;
                thumbBounds.right = thumbBounds.left + thumbWidth;

                thumbDrawable.setBounds(thumbBounds);
                thumbDrawable.draw(canvas);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size fields, trackWidth and the thumb's vertical bounds are only recalculated when
        // the bounds changed.
        if (changed) {
            width = getWidth();
            height = getHeight();

            // The track is the travel of the thumb's left edge. For example, width 300, thumb 40
            // and padding 10 + 10 give 240, so the thumb stays inside the padding at both ends.
            trackWidth = (width != 0 && height != 0) ? (right - left - thumbWidth - getPaddingLeft() - getPaddingRight()) : 0f;

            // Check if the height is big enough to hold the track
            int curHeight = (bottom - top);
            if (trackWidth > 0 && curHeight > 0) {
                int trackHeight = Math.max(curHeight - getPaddingBottom() - getPaddingTop(), 0);

                if (trackHeight > 0) {
                    // onDraw runs only when there is vertical room for the track. Otherwise the
                    // view opts out of drawing.
                    setWillNotDraw(false);
                    // Set the coordinates of the thumb relative to the view
                    // We need to take care about the size of the thumb as well
                    thumbBounds.top = Math.max(getPaddingTop() + offsetY, getPaddingTop() + (offsetY + (trackHeight - thumbHeight) / 2));
                    // The thumb is drawn at its own height.
                    thumbBounds.bottom = thumbBounds.top + thumbHeight;
                } else {
                    setWillNotDraw(true);
                }
            }
        }
    }

    @SuppressWarnings("Deprecation")
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean value = false;

        if (isEnabled()) {
            // Touch only works with exactly one pointer and a thumb of nonzero width.
            boolean singleTouch = (motionEvent.getPointerCount() == 1 && thumbWidth > 0);
            if (singleTouch) {
                int action = motionEvent.getAction();

                /* Calculate the desired value once */
                float x = motionEvent.getX() - getPaddingLeft() - thumbWidth / 2f;
                // Inverse of the mapping in onDraw, measured from the thumb's centre and clamped
                // to the range. For example, left padding 10, thumb 40, touch at 130, range 10 and
                // trackWidth 200 give x = 100 and value round(0.05 * 100) = 5.
                int desiredValue = Math.min(maxValue, Math.max(minValue, Math.round(((maxValue - minValue) / trackWidth) * x) + minValue));
                new StringBuilder().append("X: ").append((int) x).append(", TrackingValue: ").append(desiredValue);

                switch (action) {
                    /*
                        A start touch event has occurred. Start tracking and if set, inform
                        listener.
                     */
                    case MotionEvent.ACTION_DOWN: {
                        // The down position is reported through onTracking at once, before any
                        // move.
                        if (!tracking) {
                            tracking = true;
                            trackingValue = desiredValue;
                            if (listener != null) {
                                listener.onStartTracking(this);
                                listener.onTracking(this, trackingValue);
                            }
                            value = true;
                        }
                    }
                    break;

                    /*
                        Last event arrived. Stop tracking if we had a tracking event. Inform the
                        listener that tracking stopped and provide the new value to the listener
                        so it can store / handle it. If the touch ended outside the bar, return
                        false.
                     */
                    case MotionEvent.ACTION_UP: {
                        // onStopTracking is always sent before onValueChanged.
                        if (tracking) {
                            if (listener != null) {
                                listener.onStopTracking(this);
                            }
                            // Only a release within the view's height commits the value. X needs
                            // no check because desiredValue is already clamped.
                            if (motionEvent.getY() >= 0 && motionEvent.getY() <= getHeight()) {
                                trackingValue = desiredValue;
                                if (listener != null) {
                                    // A listener can veto the touch change by returning false.
                                    // Without a listener the change always applies.
                                    if (listener.onValueChanged(this, trackingValue, true)) {
                                        // Value was accepted by listener. Change it now.
                                        this.value = trackingValue;
                                    }
                                } else {
                                    this.value = trackingValue;
                                }
                                value = true;
                            }
                        }
                        // Tracking state is cleared whether or not the value was committed.
                        trackingValue = null;
                        tracking = false;
                    }
                    break;

                    /*
                        Touch was cancelled. Stop tracking without changing the value.
                     */
                    case MotionEvent.ACTION_CANCEL: {
                        // Cancel ends tracking but never changes the value.
                        if (tracking) {
                            if (listener != null) {
                                listener.onStopTracking(this);
                            }
                        }
                        trackingValue = null;
                        tracking = false;
                    }
                    break;

                    /*
                        Touch move started. If we are "really" touched the bar need to inform
                        the listener about a new tracking event if the new event is different
                        then the current one.
                     */
                    case MotionEvent.ACTION_MOVE: {
                        if (tracking) {
                            if (desiredValue != trackingValue) {
                                // Moves outside the view's height keep the last tracked value but
                                // are still consumed.
                                if (motionEvent.getY() >= 0 && motionEvent.getY() <= getHeight()) {
                                    trackingValue = desiredValue;
                                    if (listener != null) {
                                        listener.onTracking(this, trackingValue);
                                    }
                                }
                            }

                            value = true;
                        }
                    }
                    break;
                    default: {
                        value = false;
                    }

                }
            } else {
                // A second pointer or a missing thumb aborts any ongoing tracking without changing
                // the value.
                value = false;
                if (tracking) {
                    if (listener != null) {
                        listener.onStopTracking(this);
                    }
                }
                trackingValue = null;
                tracking = false;
            }
        } else {
            // A disabled bar falls back to View's default handling and does not redraw the thumb.
            return super.onTouchEvent(motionEvent);
        }

        // Redraws after every handled event so the thumb follows trackingValue.
        invalidate();

        return value;
    }

    @Override
    public void setShowThumb(boolean value) {
        if (showThumb != value) {
            showThumb = value;
            // Uses postInvalidate, so this may be called from outside the UI thread. Nothing
            // happens if the flag is unchanged.
            postInvalidate();
        }
    }

    @Override
    public boolean isThumbShown() {
        return showThumb;
    }

    /**
     * Set value with a specific new value. New value is clipped between {@link #minValue} and
     * {@link #maxValue}. If the value changed and {@link #listener} was set, the listener will be
     * informed about the new value. Afterwards {@link View#postInvalidate()} is called.
     *
     * @param desiredValue New desired value for the {@link KelvinDimmerBar}.
     */
    public void setValue(int desiredValue) {
        desiredValue = Math.max(minValue, desiredValue);
        desiredValue = Math.min(maxValue, desiredValue);
        // Notifies only on an actual change. The listener's return value is ignored here, so a
        // programmatic value cannot be vetoed.
        if (value != desiredValue) {
            value = desiredValue;
            if (listener != null) {
                listener.onValueChanged(this, desiredValue, false);
            }
        }
        // Redraws even when the value is unchanged.
        postInvalidate();
    }

    /**
     * Configure the bars listener to notify.
     * @param listener Listener to notify.
     */
    public void setOnValueChangedListener(@Nullable OnValueChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Set offset for the y position of the thumb
     *
     * @param offsetY y offset
     */
    public void setOffsetY(int offsetY) {
        // The current thumb bounds are shifted by the change at once, and onLayout applies the
        // offset again only when the bounds change.
        thumbBounds.offset(0, offsetY - this.offsetY);
        this.offsetY = offsetY;
        forceLayout();
        postInvalidate();
    }

    /**
     * OnValueChangedListener for events of the {@link KelvinDimmerBar}
     */
    public interface OnValueChangedListener {

        /**
         * onValueChanged notifies the listener about the change of the bars value.
         *
         * @param dimmerBar The triggering dimmerBar view.
         * @param value     The new desired value.
         * @param fromUser  Did the change came from the ui? If not, the value was set
         *                  programmatically.
         * @return Return true to allow the change, false if the change should be rejected.
         */
        boolean onValueChanged(@NonNull KelvinDimmerBar dimmerBar, int value, boolean fromUser);

        /**
         * The tracking is started by touch event.
         *
         * @param dimmerBar The triggering dimmerBar view.
         */
        void onStartTracking(@NonNull KelvinDimmerBar dimmerBar);

        /**
         * Touch based tracking changed the value.
         *
         * @param dimmerBar        The triggering dimmerBar view.
         * @param tmpTrackingValue The new value the view is moved.
         */
        void onTracking(@NonNull KelvinDimmerBar dimmerBar, int tmpTrackingValue);

        /**
         * Tracking was stopped by touch event.
         *
         * @param dimmerBar The triggering dimmerBar view.
         */
        void onStopTracking(@NonNull KelvinDimmerBar dimmerBar);
    }
}
