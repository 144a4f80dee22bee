/*
 * Draws an arc track that bulges to the left, with a draggable thumb, and turns touch angles into
 * one of a fixed number of steps between a minimum and a maximum value. The nested Calculator
 * holds per-step angle, sine and cosine tables for the 130 to 230 degree arc and converts between
 * step index, angle and value. updateCalculator rebuilds it when the step count changes, while min
 * and max setters push their new bound into the existing one. The committed position lives in
 * currentIndex and a drag in progress lives in trackingValue, which reads and drawing prefer while
 * it is set. Touch handling reports start, progress and stop to an OnValueChangedListener that may
 * veto a commit, and data binding adapters expose value, range, step count and thumb visibility.
 */
package de.quadato.lupusec.views.shutterbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.IntRange;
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

import java.util.Arrays;
import java.util.Objects;

public class CurvedShutterBar extends View implements ThumbView {
    public static final String TAG = CurvedShutterBar.class.getSimpleName();

    /**
     * Fallback read only by getNumSteps before a calculator exists: 40 steps over 130 to 230
     * degrees, so 2.5 degrees per step, with the default value range 0 to 100.
     */
    public static final Calculator DEFAULT_CALCULATOR = new Calculator(130, 230, 40);

    public Paint trackPaint;
    public Matrix rotationMatrix;

    /**
     * Arc center, placed by onLayout to the right of the view so only the left part of the circle
     * falls inside it.
     */
    public PointF center;
    /**
     * Arc radius in pixels, the shorter side of the view.
     */
    public float radius;
    /**
     * Scratch rectangles that every onDraw call overwrites.
     */
    public Rect thumbBounds;
    public RectF arcBounds;

    public float thumbHalfWidth;
    public float thumbHalfHeight;
    public int innerThumbHalfWidth;
    public int innerThumbHalfHeight;
    /**
     * True from an ACTION_DOWN near the track until the matching up, cancel or outside event, or
     * until setNumSteps ends the drag.
     */
    public boolean tracking;
    /**
     * Committed step index in 0..calculator.maxIndex; getValue maps it to a value through the
     * calculator.
     */
    public int currentIndex;
    /**
     * Index under the finger during a drag, or null when no drag is shown; getValueIndex and
     * onDraw use it in place of currentIndex while it is set.
     */
    public Integer trackingValue;
    /**
     * Step count from the numSteps attribute or setter; when null, updateCalculator derives the
     * count from the value range.
     */
    public Integer numStepsOverride;
    public float minValue;
    public float maxValue;
    /**
     * First created by updateCalculator at the end of readAttributes in the constructor, so
     * drawing and touch code read it without null checks.
     */
    public Calculator calculator;
    public Drawable buttonDrawable;
    public Drawable innerThumbDrawable;
    /**
     * Preferred size from initPaintsAndBitmaps, used by onMeasure when the parent does not fix the
     * size.
     */
    public int baseWidth, baseHeight;

    public boolean showThumb = true;

    public OnValueChangedListener onValueChangedListener;
    public InverseBindingListener valueListener;

    /**
     * Skips the setter when the bound value already matches; setMaxValue throws if the new maximum
     * is below the current minimum or is NaN.
     */
    @BindingAdapter("maxValue")
    public static void SetMaxValue(CurvedShutterBar view, float value) {
        if (view != null && view.getMaxValue() != value) {
            view.setMaxValue(value);
        }
    }

    @BindingAdapter("minValue")
    public static void SetMinValue(CurvedShutterBar view, float value) {
        if (view != null && view.getMinValue() != value) {
            view.setMinValue(value);
        }
    }

    /**
     * The int is boxed for the Integer setter, so a bound value always becomes an explicit
     * override.
     */
    @BindingAdapter("numSteps")
    public static void SetNumSteps(CurvedShutterBar view, int value) {
        if (view != null && view.getNumSteps() != value) {
            view.setNumSteps(value);
        }
    }

    @BindingAdapter("showThumb")
    public static void SetShowThumb(CurvedShutterBar view, boolean value) {
        if (view != null && view.isThumbShown() != value) {
            view.setShowThumb(value);
        }
    }

    /**
     * Goes through setValueInternal, which lets the listener veto and redraws but never calls
     * valueListener, so a value pushed in by binding is not reported back.
     */
    @BindingAdapter("value")
    public static void SetValue(CurvedShutterBar view, float value) {
        if (view != null && (value != view.getValue())) {
            view.setValueInternal(value);
        }
    }

    /**
     * Read by data binding after valueAttrChanged fires; gives the committed or dragged value, or
     * 0 without a view.
     */
    @InverseBindingAdapter(attribute = "value", event = "valueAttrChanged")
    public static float GetValue(@NonNull CurvedShutterBar view) {
        if (view != null) {
            return view.getValue();
        }
        return 0;
    }

    @BindingAdapter("valueAttrChanged")
    public static void SetValueListener(CurvedShutterBar view, InverseBindingListener newValue) {
        view.setValueListener(newValue);
    }

    public CurvedShutterBar(Context context) {
        this(context, null);
    }

    public CurvedShutterBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read first so the calculator exists; initPaintsAndBitmaps then loads the
     * drawables that onDraw and sizing depend on.
     */
    public CurvedShutterBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Read attributes
        readAttributes(context, attrs, defStyleAttr);

        // Initialize the paint
        initPaintsAndBitmaps(context);
    }

    public final void initPaintsAndBitmaps(Context context) {
        // Starts at the first step whatever index updateCalculator chose during readAttributes.
        currentIndex = 0;

        // Set up track paints
        trackPaint = new Paint();
        trackPaint.setColor(0xff212121);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(ViewUtil.DpToPx(context, 12));
        trackPaint.setStyle(Paint.Style.STROKE);

        thumbBounds = new Rect();
        center = new PointF();
        arcBounds = new RectF();

        buttonDrawable = AppCompatResources.getDrawable(context, R.drawable.button_ohne);
        innerThumbDrawable = AppCompatResources.getDrawable(context, R.drawable.rolladenrelais_taste_inner);

        thumbHalfWidth = buttonDrawable.getIntrinsicWidth() / 2f;
        thumbHalfHeight = buttonDrawable.getIntrinsicHeight() / 2f;

        innerThumbHalfWidth = Math.round(innerThumbDrawable.getIntrinsicWidth() / 2f);
        innerThumbHalfHeight = Math.round(innerThumbDrawable.getIntrinsicHeight() / 2f);

        // Preferred content is 80dp by 160dp; width adds half a thumb and height two thumb
        // heights, e.g. with 80dp = 160 px, no padding and a 60 px thumb: width round(160 + 30 +
        // 0.5) = 191, height round(320 + 120 + 0.5) = 441.
        int height = ViewUtil.DpToPx(getContext(), 80);
        Point point = new Point(height, height * 2);

        baseWidth = Math.round(getPaddingLeft() + getPaddingRight() + point.x + thumbHalfWidth + 0.5f);
        baseHeight = Math.round(getPaddingTop() + getPaddingBottom() + point.y + 2 * buttonDrawable.getIntrinsicHeight() + 0.5f);

        rotationMatrix = new Matrix();
    }

    public final int getTouchIndex(MotionEvent event) {
        float eventY = event.getY();
        float eventX = event.getX();

        // atan2(dx, -dy) measures degrees clockwise from straight up, in -180..180, since screen y
        // grows downward.
        double degrees = Math.toDegrees(Math.atan2(eventX - center.x, center.y - eventY));

        // Convert the angle measured from the upward direction into canvas arc degrees
        if (degrees < 0) {
            // Adding 270 maps negative angles (touches left of center) onto canvas degrees, where
            // 0 points right and angles grow clockwise: directly left, -90, becomes 180, and
            // up-left, -45, becomes 225.
            degrees += 270;
        }

        // Angles not shifted above stay as they are; clipping keeps any result in 0..maxIndex,
        // e.g. 180 degrees with 40 steps gives (180 - 130) / 2.5 = index 20.
        return calculator.angleToIndex(degrees, true);
    }

    public final void updateCalculator() {
        int numValues;
        if (numStepsOverride != null) {
            numValues = numStepsOverride;
        } else {
            // Without an override a whole-number range uses one step per unit; a fractional range
            // is divided by its fractional part, e.g. 0 to 2.5 gives 2.5 / 0.5 = 5 steps, and 0 to
            // 10.3 gives (int) 34.3 = 34.
            float diff = maxValue - minValue;
            numValues = (int) diff;
            if (numValues != diff) {
                numValues = (int) (diff / (diff - numValues));
            }
        }
        // Reads the value, drag index included, under the old calculator before it is replaced, so
        // that value can be placed on the new step grid; 0 on the first build.
        float oldValue = calculator != null ? getValue() : 0;

        // Same 130 to 230 degree span as the arc in onDraw, so table points lie on the drawn
        // track.
        calculator = new Calculator(130, 230, minValue, maxValue, numValues);
        int newIndex = calculator.valueToIndex(oldValue, true);
        // Only a changed index notifies binding; e.g. value 50 in 0 to 100 moves from index 20 of
        // 40 steps to index 50 of 100.
        if (newIndex != currentIndex) {
            currentIndex = newIndex;
            if (valueListener != null) {
                valueListener.onChange();
            }
        }
    }

    /**
     * Tests nearness to the track, not to the current thumb: it takes the table point for the
     * index the touch angle maps to and accepts distances up to 1.25 thumb half-widths, e.g. 50 px
     * for a 40 px half-width. Touches past an arc end are measured against the clipped end point.
     */
    public final boolean isTouchOnThumb(MotionEvent event) {
        int thumbIndex = getTouchIndex(event);
        float eventX = event.getX();
        float eventY = event.getY();
        float thumbX = (float) Math.round(center.x + (calculator.cosTable[thumbIndex] * radius));
        float thumbY = (float) Math.round(center.y + (calculator.sinTable[thumbIndex] * radius));
        double distance = Math.abs(Calculator.distance(eventX, eventY, thumbX, thumbY));
        double threshold = thumbHalfWidth * 1.25f;

        return (distance <= threshold);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // Carries the pressed state set during a drag to both thumb drawables.
        updateDrawableState(buttonDrawable);
        updateDrawableState(innerThumbDrawable);
    }

    public final void updateDrawableState(Drawable drawable) {
        if (drawable != null && drawable.isStateful()) {
            // Invalidates only when setState reports a visual change.
            if (drawable.setState(getDrawableState())) {
                invalidateDrawable(drawable);
            }
        }
    }

    /**
     * Any exception is printed and the earlier values stay. The array is recycled in every case.
     */
    public final void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray styledAttributes = context.obtainStyledAttributes(
                attrs,
                R.styleable.CurvedShutterBar);

        try {
            int minAttr = styledAttributes.getInt(R.styleable.CurvedShutterBar_minValue, 0);
            int maxAttr = styledAttributes.getInt(R.styleable.CurvedShutterBar_maxValue, 100);
            // Compares with the current minimum, 0 on construction, to pick an order in which
            // neither setter's bound check throws: for min 10, max 50 the max is set first; for
            // min -20, max -5 the min is lowered first. The calculator is still null here, so the
            // setters only store fields.
            if (maxAttr >= minValue) {
                setMaxValue(maxAttr);
                setMinValue(minAttr);
            } else {
                setMinValue(minAttr);
                setMaxValue(maxAttr);
            }
            // A missing numSteps attribute leaves the override null, so the count follows the
            // range.
            if (styledAttributes.hasValue(R.styleable.CurvedShutterBar_numSteps)) {
                numStepsOverride = styledAttributes.getInt(R.styleable.CurvedShutterBar_numSteps, 40);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            styledAttributes.recycle();
        }

        // Runs even after a caught exception, building the calculator from whatever range was
        // stored.
        updateCalculator();
    }

    /**
     * An explicit override wins over the calculator's step count; before any calculator exists the
     * default 40 is reported.
     */
    public int getNumSteps() {
        if (calculator != null) {
            return MiscUtil.GetValueOrDefault(numStepsOverride, calculator.maxIndex);
        }

        return DEFAULT_CALCULATOR.maxIndex;
    }

    public float getMaxValue() {
        return this.maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    /**
     * Uses the drag index while tracking, so bound readers see the value under the finger.
     */
    public float getValue() {
        if (calculator != null) {
            return (float) calculator.indexToValue(getValueIndex());
        }
        return 0;
    }

    public int getValueIndex() {
        return MiscUtil.GetValueOrDefault(trackingValue, currentIndex);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Start 130 and sweep 100 match the calculator's 130 to 230 degrees.
        final float START_ANGLE = 130;
        final float SWEEP_ANGLE = 100;

        arcBounds.set(center.x - radius, center.y - radius, center.x + radius, center.y + radius);

        canvas.drawArc(arcBounds,
                START_ANGLE,
                SWEEP_ANGLE,
                false,
                trackPaint);

        // The track is always drawn; the thumb is skipped when disabled or hidden.
        if (showThumb && isEnabled()) {
            int positionIndex = MiscUtil.GetValueOrDefault(trackingValue, currentIndex);
            // Keeps the table lookups within 0..maxIndex.
            if (positionIndex >= 0 && positionIndex <= calculator.maxIndex) {
                double cos = calculator.cosTable[positionIndex];
                double sin = calculator.sinTable[positionIndex];
                // Thumb center is the arc point that the index's cosine and sine give at this
                // radius.
                double centerX = center.x + (cos * radius);
                double centerY = center.y + (sin * radius);

                double left = centerX - thumbHalfWidth;
                double top = centerY - thumbHalfHeight;
                double right = centerX + thumbHalfWidth;
                double bottom = centerY + thumbHalfHeight;

                thumbBounds.set((int) Math.round(left),
                        (int) Math.round(top),
                        (int) Math.round(right),
                        (int) Math.round(bottom));

                buttonDrawable.setBounds(thumbBounds);
                buttonDrawable.draw(canvas);

                // save and restore keep the rotation from affecting anything drawn later.
                canvas.save();
                // The inner part turns with the position, from -45 degrees at index 0 to -45 + 100
                // = 55 at maxIndex, because stepDegrees times maxIndex is the sweep; e.g. index 20
                // of 40 gives -45 + 2.5 * 20 = 5.
                canvas.rotate((float) ((-45f) + (calculator.stepDegrees * positionIndex)), thumbBounds.exactCenterX(), thumbBounds.exactCenterY());

                // Inner bounds center on the unrounded arc point, while the pivot is the center of
                // the rounded outer bounds.
                double innerLeft = centerX - innerThumbHalfWidth;
                double innerTop = centerY - innerThumbHalfHeight;
                double innerRight = centerX + innerThumbHalfWidth;
                double innerBottom = centerY + innerThumbHalfHeight;
                innerThumbDrawable.setBounds((int) Math.round(innerLeft),
                        (int) Math.round(innerTop),
                        (int) Math.round(innerRight),
                        (int) Math.round(innerBottom));

                innerThumbDrawable.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Geometry is recomputed only when size or position changed.
        if (changed) {
            float width = getWidth();
            float height = getHeight();
            float freeSpace = Math.min(width, height);

            // With the center thumbHalfWidth right of the view, the leftmost arc point at 180
            // degrees lands thumbHalfWidth from the left edge; e.g. 200 x 400 with a 30 px
            // half-width gives radius 200, center (230, 200), leftmost x = 30.
            radius = freeSpace;

            center.set(width + thumbHalfWidth,
                    (height) / 2f);

            rotationMatrix.reset();
            rotationMatrix.setRotate(-90,
                    center.x,
                    center.y);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int chosenWidth = widthSize;
        int chosenHeight = heightSize;
        // EXACTLY keeps the parent's size, AT_MOST caps the preferred size at it, and UNSPECIFIED
        // takes the preferred size.
        if (widthMode != MeasureSpec.EXACTLY) {
            if (widthMode == MeasureSpec.AT_MOST) {
                chosenWidth = Math.min(baseWidth, widthSize);
            } else {
                chosenWidth = baseWidth;
            }
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            if (heightMode == MeasureSpec.AT_MOST) {
                chosenHeight = Math.min(baseHeight, heightSize);
            } else {
                chosenHeight = baseHeight;
            }
        }

        setMeasuredDimension(chosenWidth, chosenHeight);
    }

    public void onStartTracking() {
        if (onValueChangedListener != null) {
            onValueChangedListener.onStartTracking(this);
        }
    }

    public void onStopTracking() {
        if (onValueChangedListener != null) {
            onValueChangedListener.onStopTracking(this);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int numPointers = event.getPointerCount();
        boolean handled = false;

        // Multi-touch and the disabled state fall through to View's own handling.
        if (numPointers == 1 && isEnabled()) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // A drag starts only if the press lands near the track, and the touched index
                    // is shown at once.
                    if (!tracking && isTouchOnThumb(event)) {
                        handled = true;
                        tracking = true;
                        setPressed(true);

                        onStartTracking();
                        trackingValue = getTouchIndex(event);
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    if (tracking) {
                        handled = true;
                        setPressed(false);

                        trackingValue = getTouchIndex(event);
                        onStopTracking();

                        // The index is committed only if the finger lifts near the track and
                        // onValueChanged does not veto it; otherwise currentIndex stays and the
                        // thumb returns there.
                        if (isTouchOnThumb(event)) {
                            if (onValueChanged(trackingValue, true)) {
                                currentIndex = trackingValue;
                                if (valueListener != null) {
                                    valueListener.onChange();
                                }
                            }
                        }

                        // Cleared in every case so drawing goes back to currentIndex.
                        trackingValue = null;
                        tracking = false;

                        postInvalidate();
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Moves are consumed even when no drag is active.
                    handled = true;
                    if (tracking) {
                        int currentValue = getTouchIndex(event);

                        // Near the track the drag index follows the finger, and onTracking hears
                        // each new index once.
                        if (isTouchOnThumb(event)) {
                            if (MiscUtil.GetValueOrDefault(trackingValue, currentIndex) != currentValue) {
                                trackingValue = currentValue;

                                onTracking(trackingValue);
                                postInvalidate();
                            }
                        } else {
                            // Leaving the track band drops the drag index, so the thumb is drawn
                            // at currentIndex; onTracking reports currentIndex when it differs
                            // from the touched index.
                            trackingValue = null;

                            if (MiscUtil.GetValueOrDefault(trackingValue, currentIndex) != currentValue) {
                                onTracking(currentIndex);
                                postInvalidate();
                            }
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE: {
                    // Cancel or outside ends the drag without committing anything.
                    if (tracking) {
                        setPressed(false);
                        onStopTracking();

                        tracking = false;
                    }
                    trackingValue = null;

                    postInvalidate();
                    break;
                }
            }

            postInvalidate();
            String trackingState = "Value=" + currentIndex + ", Tracking=" + (trackingValue == null ? "<null>" : trackingValue);
        } else {
            handled = super.onTouchEvent(event);
        }

        return handled;
    }

    public void onTracking(int indexValue) {
        if ((calculator != null) && (onValueChangedListener != null)) {
            float value = (float) calculator.indexToValue(indexValue);
            onValueChangedListener.onTracking(this, indexValue, value);
        }
    }

    /**
     * With no listener or no calculator every change is accepted.
     */
    public boolean onValueChanged(int indexValue, boolean userChange) {
        if ((calculator != null) && (onValueChangedListener != null)) {
            float value = (float) calculator.indexToValue(indexValue);
            return onValueChangedListener.onValueChanged(this, indexValue, value, userChange);
        }
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        postInvalidate();
    }

    /**
     * The existing calculator only gets its range updated, keeping step count, tables and
     * currentIndex, so the same index now reads a different value: index 20 of 40 reads 50 in 0 to
     * 100 but 100 in 0 to 200.
     */
    public void setMaxValue(float maxValue) {
        if (this.maxValue == maxValue) {
            return;
        }

        if (Float.isNaN(maxValue)) {
            throw new RuntimeException("maxValue can't be Float.NAN.");
        }
        if (maxValue < minValue) {
            throw new IllegalArgumentException("maxValue value has to be greater or equal to minimum.");
        }

        this.maxValue = maxValue;
        if (calculator != null) {
            calculator.setMaxValue(maxValue);
        }
    }

    /**
     * Mirrors setMaxValue: rejects NaN and a minimum above the maximum, and keeps the step grid.
     */
    public void setMinValue(float minValue) {
        if (this.minValue == minValue) {
            return;
        }

        if (Float.isNaN(minValue)) {
            throw new RuntimeException("minValue can't be Float.NAN.");
        }
        if (minValue > maxValue) {
            throw new RuntimeException("minValue has to be less or equal to maximum.");
        }

        this.minValue = minValue;
        if (calculator != null) {
            calculator.setMinValue(minValue);
        }
    }

    public void setNumSteps(@Nullable Integer numStepsOverride) {
        int oldNumSteps = getNumSteps();
        // A null argument always proceeds, since Objects.equals of a boxed int with null is false.
        if ((numStepsOverride == null && this.numStepsOverride != null)
                || (!Objects.equals(oldNumSteps, numStepsOverride))) {
            this.numStepsOverride = numStepsOverride;

            // A running drag is ended first, since its index belongs to the old step grid.
            if (tracking) {
                setPressed(false);
                onStopTracking();

                trackingValue = null;
                tracking = false;
            }
            // Rebuilds the tables and places the current value on the new grid.
            updateCalculator();

            postInvalidate();
        }
    }

    @Override
    public boolean isThumbShown() {
        return showThumb;
    }

    @Override
    public void setShowThumb(boolean showThumb) {
        if (this.showThumb != showThumb) {
            this.showThumb = showThumb;
            postInvalidate();
        }
    }

    /**
     * While dragging only the drag index moves and onTracking reports it; otherwise the index is
     * committed if onValueChanged agrees with userChange false, and binding is notified.
     */
    public void setValue(float value) {
        int newValueIndex = calculator.valueToIndex(value, true);
        if (tracking) {
            if (!Objects.equals(trackingValue, newValueIndex)) {
                trackingValue = newValueIndex;
                onTracking(trackingValue);
            }
        } else if (newValueIndex != currentIndex && onValueChanged(newValueIndex, false)) {
            currentIndex = newValueIndex;
            if (valueListener != null) {
                valueListener.onChange();
            }
        }
    }

    /**
     * Commits without asking OnValueChangedListener and ignores any drag, but still notifies
     * binding.
     */
    public void setValueSilently(float value) {
        int newValueIndex = calculator.valueToIndex(value, true);
        if (newValueIndex != currentIndex) {
            currentIndex = newValueIndex;
            if (valueListener != null) {
                valueListener.onChange();
            }
        }
    }

    /**
     * Indices outside 0..maxIndex are ignored; a valid index becomes its value and is rounded back
     * by valueToIndex inside setValue.
     */
    public void setValueIndex(@IntRange(from = 0) int indexValue) {
        if (indexValue != currentIndex && (indexValue >= 0) && (indexValue <= calculator.maxIndex)) {
            setValue((float) calculator.indexToValue(indexValue));
        }
    }

    /**
     * Unlike setValue it ignores tracking and never notifies binding, but it does redraw.
     */
    public void setValueInternal(float value) {
        int indexValue = calculator.valueToIndex(value, true);
        if (indexValue != currentIndex && onValueChanged(indexValue, false)) {
            currentIndex = indexValue;
            postInvalidate();
        }
    }

    public void setOnValueChangedListener(@Nullable OnValueChangedListener onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }

    public boolean isTracking() {
        return tracking;
    }

    public void setValueListener(@Nullable InverseBindingListener valueListener) {
        this.valueListener = valueListener;
    }

    /**
     * onValueChanged returns false to veto a commit; userChange is true only for a finger lifted
     * on the track.
     */
    public interface OnValueChangedListener {
        void onStartTracking(CurvedShutterBar giantDial);
        void onStopTracking(CurvedShutterBar giantDial);
        void onTracking(CurvedShutterBar giantDial, @IntRange(from = 0) int indexValue, float value);
        boolean onValueChanged(CurvedShutterBar giantDial, @IntRange(from = 0) int indexValue, float value, boolean userChange);
    }

    /**
     * Precomputes angle, sine and cosine per step from startDegrees to endDegrees and maps
     * linearly between index, angle and value; the tables hold maxIndex + 1 entries, index 0 at
     * startDegrees.
     */
    public static class Calculator implements Cloneable {
        public final int minIndex;
        public final int maxIndex;

        public final double[] degreesTable;
        public final double[] sinTable;
        public final double[] cosTable;

        public final double startDegrees;
        public final double endDegrees;
        public final double sweepDegrees;
        public final double stepDegrees;
        public boolean hasRemainder;

        /**
         * The value range changes through the setters; the tables depend only on the angles and
         * step count.
         */
        public double minValue;
        public double maxValue;
        public double valueRange;

        public Calculator(double startDegrees, double endDegrees, int numSteps) {
            minIndex = 0;
            maxIndex = numSteps;

            this.startDegrees = startDegrees;
            this.endDegrees = endDegrees;
            this.sweepDegrees = this.endDegrees - this.startDegrees;
            this.stepDegrees = sweepDegrees / (double) numSteps;
            this.minValue = 0;
            this.maxValue = 100;
            this.valueRange = this.maxValue - this.minValue;

            double degrees = this.startDegrees;
            degreesTable = new double[maxIndex + 1];
            sinTable = new double[maxIndex + 1];
            cosTable = new double[maxIndex + 1];

            // A half-step tolerance keeps accumulated floating error from dropping the entry at
            // endDegrees, and rounding in angleToRawIndex puts each angle in its slot; with 130,
            // 230 and 40 steps the loop stops after 230, below the limit 231.25, having filled
            // indices 0..40.
            while (degrees <= this.endDegrees + Math.min(stepDegrees, sweepDegrees) / 2) {
                int index = angleToRawIndex(degrees);
                degreesTable[index] = degrees;
                double radians = Math.toRadians(degrees);
                sinTable[index] = Math.sin(radians);
                cosTable[index] = Math.cos(radians);
                degrees += stepDegrees;
            }
        }

        public Calculator(double startDegrees, double endDegrees, double minValue, double maxValue, int numSteps) {
            // Same tables as the step-count constructor, with a custom value range.
            this(startDegrees, endDegrees, numSteps);
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.valueRange = this.maxValue - this.minValue;
        }

        public Calculator(
                double startDegrees,
                double endDegrees,
                double minValue,
                double maxValue,
                int maxIndex,
                double[] cosTable,
                double[] sinTable,
                double[] degreesTable) {
            this.minIndex = 0;

            this.startDegrees = startDegrees;
            this.endDegrees = endDegrees;
            this.sweepDegrees = this.endDegrees - this.startDegrees;
            this.stepDegrees = sweepDegrees / (double) maxIndex;
            this.maxIndex = maxIndex;

            // Copies the given tables, so a clone shares no arrays with its source.
            this.degreesTable = Arrays.copyOf(degreesTable, degreesTable.length);
            this.sinTable = Arrays.copyOf(sinTable, sinTable.length);
            this.cosTable = Arrays.copyOf(cosTable, cosTable.length);

            this.minValue = minValue;
            this.maxValue = maxValue;
            this.valueRange = this.maxValue - this.minValue;
        }

        public static double distance(float x1, float y1, float x2, float y2) {
            return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
        }

        /**
         * Nearest step for an angle, unclipped, so it can be negative or above maxIndex.
         */
        public int angleToRawIndex(double angle) {
            double indexValue = (angle - startDegrees) / stepDegrees;
            return (int) Math.round(indexValue);
        }

        public int angleToIndex(double angle, boolean clip) {
            int index = angleToRawIndex(angle);
            if (clip) {
                if (index < minIndex) {
                    return minIndex;
                }
                return Math.min(index, maxIndex);
            }
            return index;
        }

        /**
         * Reads the angle from degreesTable, so the index must lie in 0..maxIndex; e.g. index 10
         * of 40 over 0 to 100 is 155 degrees, giving 0 + (25 / 100) * 100 = 25.
         */
        public double indexToValue(int index) {
            double indexDegrees = degreesTable[index];
            return minValue + (((indexDegrees - startDegrees) / sweepDegrees) * valueRange);
        }

        @Override
        @NonNull
        public Object clone() {
            return new Calculator(startDegrees, endDegrees, minValue, maxValue, maxIndex, cosTable, sinTable, degreesTable);
        }

        public void setMaxValue(double value) {
            maxValue = value;
            valueRange = maxValue - minValue;
            hasRemainder = ((sweepDegrees % valueRange) != 0);
        }

        public void setMinValue(double value) {
            minValue = value;
            valueRange = maxValue - minValue;
            hasRemainder = ((sweepDegrees % valueRange) != 0);
        }

        /**
         * Inverse of indexToValue: ratio times sweep over step equals ratio times the step count,
         * rounded; e.g. 26.4 in 0 to 100 with 40 steps gives 10.56, index 11, and clip keeps the
         * result in 0..maxIndex.
         */
        public int valueToIndex(double value, boolean clip) {
            double valueRatio = (value - minValue) / valueRange;
            double rawIndexValue = (valueRatio * sweepDegrees) / stepDegrees;
            int indexValue = (int) Math.round(rawIndexValue);

            if (clip) {
                if (indexValue < minIndex) {
                    return minIndex;
                }
                return Math.min(indexValue, maxIndex);
            }
            return indexValue;
        }
    }
}
