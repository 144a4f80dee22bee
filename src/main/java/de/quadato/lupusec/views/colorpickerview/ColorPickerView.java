/*
 * Draws a round hue and saturation picker and turns touches on it into a color. A square bitmap is
 * rebuilt on each size change, with hue running around the circle and saturation rising from a
 * white center to the rim; onDraw draws it centered and can outline the selector point. The shared
 * hsv array holds the committed color, while trackingColor holds the color under the finger during
 * a drag and is null otherwise. A touch sequence reports onStartTracking, then onColorTracking on
 * moves, then onStopTracking, and finally onColorChanged when the finger is released near the
 * wheel. setColor and the binding adapters write hsv from outside and move the selector, and only
 * setColor notifies the listener.
 */
package de.quadato.lupusec.views.colorpickerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BindingAdapter;

import de.quadato.common.types.HueColor;
import de.quadato.common.util.ViewUtil;

public class ColorPickerView extends View
{

    /**
     * Receives the picker's events: a drag calls onStartTracking once, onColorTracking for each
     * changed color and then onStopTracking, with onColorChanged following only when a color is
     * committed; setColor also calls onColorChanged.
     */
    public interface OnColorChangeListener
    {

        /**
         * @param view  <p>The view that fired the event.</p>
         * @param color <p>The new color value.</p>
         */
        void onColorChanged(@NonNull ColorPickerView view, @ColorInt int color);

        /**
         * @param view  <p>The view that fired the event.</p>
         * @param color <p>The new color value.</p>
         */
        void onColorTracking(@NonNull ColorPickerView view, @ColorInt int color);

        /**
         * @param view  <p>The view that fired the event.</p>
         * @param color <p>The new color value.</p>
         */
        void onStartTracking(@NonNull ColorPickerView view, @ColorInt int color);

        /**
         * @param view <p>The view that fired the event.</p>
         */
        void onStopTracking(@NonNull ColorPickerView view);
    }

    public Paint  shaderPaint;
    public Paint  borderPaint;
    /**
     * Half the width, set in onSizeChanged; the bitmap size, the hit tests and the saturation
     * scale all use it, so it is 0 until the first layout.
     */
    public int    radius;
    public int    selectorRadius;
    /**
     * Rendered wheel, recreated on every non-empty size change and recycled and cleared when the
     * size drops to zero; onDraw draws nothing while it is null or recycled.
     */
    public Bitmap colorWheel;
    public boolean showCurrentValue = false;
    /**
     * Committed color as hue 0..360, saturation 0..1 and value, starting as white; touches change
     * only the first two entries, so a value below 1 set through setColor survives a later pick.
     */
    public final float[] hsv = new float[]{0, 0, 1.0f};
    /**
     * View coordinates of the selector ring, changed in place by updateSelectorPosition rather
     * than replaced.
     */
    public PointF selectorPosition;
    /**
     * Null when no drag is running; during a drag it is the color under the finger, computed with
     * full value 1.
     */
    public Integer trackingColor = null;
    @Nullable
    public OnColorChangeListener colorChangeListener;

    /**
     * @param context <p>A {@link android.content.Context} instance.</p>
     * @param attrs   <p>An {@link android.util.AttributeSet} instance.</p>
     */
    public ColorPickerView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        // Must run before layout, because createColorWheel draws with shaderPaint and
        // onSizeChanged writes into selectorPosition.
        initPaints();
    }

    /**
     * Binding adapter for an int color; a null view is ignored and the listener is not told of the
     * change.
     */
    @BindingAdapter({"colorSilently"})
    public static void SetColorSilently(final ColorPickerView view, @ColorInt final int color)
    {
        if (view != null) {

            view.setColorSilently(color);
        }
    }


    public final void initPaints()
    {
        this.shaderPaint = new Paint();
        this.shaderPaint.setAntiAlias(true);
        this.shaderPaint.setDither(true);

        this.borderPaint = new Paint();
        this.borderPaint.setColor(Color.BLACK);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        // A 1dp black stroke, used only for the selector ring.
        this.borderPaint.setStrokeWidth(ViewUtil.DpToPx(getContext(), 1));
        this.borderPaint.setAntiAlias(true);

        showCurrentValue = false;
        selectorRadius = ViewUtil.DpToPx(getContext(), 5);
        selectorPosition = new PointF();
    }

    /**
     * @param canvas <p>Instance of a {@link android.graphics.Canvas}, on which the color pick circle is drawn.</p>
     */
    @Override
    public void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);
        final int cx = getWidth() / 2;
        final int cy = getHeight() / 2;

        // A width or height under 2 pixels makes the center 0 and nothing is drawn.
        if (cx == 0 || cy == 0) {

            return;
        }

        if (this.colorWheel == null || this.colorWheel.isRecycled()) {

            return;
        }

        // The bitmap is 2 * radius square, so offsetting by radius from the center centers it;
        // with an odd width the last pixel column stays empty.
        canvas.drawBitmap(colorWheel, cx - radius, cy - radius, null);

        if (showCurrentValue && selectorPosition != null) {

            canvas.drawCircle(selectorPosition.x, selectorPosition.y, selectorRadius, borderPaint);
        }
    }

    /**
     * @param widthMeasureSpec  <p>horizontal space requirements</p>
     * @param heightMeasureSpec <p>vertical space requirements</p>
     */
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // A zero width in the spec falls back to a square of the height; otherwise the smaller
        // side is used, so both branches measure a square.
        if (widthSize == 0) {
            setMeasuredDimension(heightSize, heightSize);
        } else {
            final int minSize = Math.min(widthSize, heightSize);
            setMeasuredDimension(minSize, minSize);
        }
    }

    /**
     * @param width  <p>Current width of this view.</p>
     * @param height <p>Current height of this view.</p>
     * @param oldw   <p>Old width of this view.</p>
     * @param oldh   <p>Old height of this view.</p>
     */
    @Override
    public void onSizeChanged(final int width, final int height, final int oldw, final int oldh)
    {
        super.onSizeChanged(width, height, oldw, oldh);

        // Example: a width of 301 gives radius 150 and a 300 by 300 bitmap.
        this.radius = width / 2;

        if (width > 0 && height > 0) {

            // radius is already updated here, and the selector is then placed against the new
            // center.
            this.colorWheel = createColorWheel(2 * radius, 2 * radius);
            updateSelectorPosition(selectorPosition, null);
        } else {

            // An empty size frees the old bitmap's pixels and clears the field so onDraw skips it.
            if (colorWheel != null) {

                if (!colorWheel.isRecycled()) {

                    colorWheel.recycle();
                }

                colorWheel = null;
            }
        }

        invalidate();
    }

    /**
     * Moves the selector to the point of the given hue and saturation, or of the current color if none is given.
     *
     * @param position <p>The selector position; nothing happens if it is null.</p>
     * @param hsvRef   <p>HSV values to use instead of the current color.</p>
     */
    public final void updateSelectorPosition(final PointF position, @Nullable final float[] hsvRef)
    {
        // Only whether position is null is checked; the result is always written into
        // this.selectorPosition.
        if (position != null) {
            final float h = hsvRef != null ? hsvRef[0] : this.hsv[0];
            final float s = hsvRef != null ? hsvRef[1] : this.hsv[1];

            final int cx = getWidth() / 2;
            final int cy = getHeight() / 2;
            // Subtracting 180 matches the wheel, whose hue 180 lies at angle 0: hue 180 gives (cx
            // + dist, cy), and hue 270 points straight down because y grows downward.
            final double rad = Math.toRadians(h - 180.0);
            // At least one pixel from the center, so saturation 0 still leaves the selector one
            // pixel away in the hue's direction.
            final float dist = Math.max(1, radius * s);
            this.selectorPosition.x = cx + (float) (dist * Math.cos(rad));
            this.selectorPosition.y = cy + (float) (dist * Math.sin(rad));
        }
    }

    /**
     * The center position, which is the origin point of the color pick circle, is {@link android.graphics.Color#WHITE}.
     *
     * @param width  <p>Width of the color wheel.</p>
     * @param height <p>Height of the color wheel.</p>
     * @return <p>An instance of {@link android.graphics.Bitmap} containing the color wheel.</p>
     */
    public final Bitmap createColorWheel(final int width, final int height)
    {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Thirteen stops 30 degrees apart starting at hue 180, so stop i sits at angle i * 30 with
        // hue (i * 30 + 180) % 360; for example stop 3 at 90 degrees holds hue 270.
        final int[] colors = new int[13];
        final float[] hsvColor = new float[]{0, 1.f, 1.f};

        for (int i = 0; i < colors.length; i++) {
            hsvColor[0] = (i * 30 + 180) % 360;

            colors[i] = Color.HSVToColor(hsvColor);
        }
        // The last stop equals the first, so the sweep has no seam at 360 degrees.
        colors[colors.length - 1] = colors[0];
        final float cx = width / 2.0f;
        final float cy = height / 2.0f;
        final Shader sweepGradient = new SweepGradient(cx, cy, colors, null);
        // Opaque white at the center fades to transparent white at radius and is painted over the
        // sweep, so saturation rises linearly from 0 at the center to 1 at the rim, matching d /
        // radius in the touch code.
        final Shader radialGradient = new RadialGradient(cx, cy, this.radius, 0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP);
        final ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);
        shaderPaint.setShader(composeShader);
        final Canvas canvas = new Canvas(bitmap);
        // The circle uses this.radius rather than the width argument, so radius must be set before
        // this call.
        canvas.drawCircle(cx, cy, this.radius, shaderPaint);

        return bitmap;
    }

    /**
     * @param event <p>An instance of the touch event, which can be used to get event details.</p>
     * @return <p>Returns true for all touch events handled and false for ignored ones. When disabled, returns the super result.</p>
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(final MotionEvent event)
    {
        if (!isEnabled()) {

            return super.onTouchEvent(event);
        }

        // A non-null trackingColor is what marks a drag in progress across these cases.
        switch (event.getAction()) {

            // These end a drag without committing: hsv keeps its value and the selector returns to
            // it.
            case -1:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (trackingColor != null) {
                    trackingColor = null;
                    updateSelectorPosition(selectorPosition, null);
                    if (colorChangeListener != null) {

                        colorChangeListener.onStopTracking(this);
                    }
                    invalidate();
                    return true;
                } else {
                    return false;
                }

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second down while a drag runs is refused.
                if (trackingColor == null) {

                    final int x = (int) event.getX();
                    final int y = (int) event.getY();
                    final int cx = x - getWidth() / 2;
                    final int cy = y - getHeight() / 2;
                    final double d = Math.sqrt(cx * cx + cy * cy);
                    if (d <= radius) {

                        final float[] hsv = new float[]{0, 0, 1.0f};
                        // atan2 returns -180..180 degrees, so adding 180 gives 0..360; a touch
                        // straight right of the center yields hue 180, and one straight above it
                        // yields 90.
                        hsv[0] = (float) (Math.toDegrees(Math.atan2(cy, cx)) + 180);
                        hsv[1] = Math.max(0f, Math.min(1f, (float) (d / radius)));

                        trackingColor = Color.HSVToColor(hsv);
                        updateSelectorPosition(selectorPosition, hsv);
                        if (colorChangeListener != null) {

                            colorChangeListener.onStartTracking(this, trackingColor);
                        }
                        invalidate();
                        return true;
                    } else {

                        return false;
                    }
                } else {

                    return false;
                }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (trackingColor != null) {
                    // The stop is reported before the commit, so listeners see onStopTracking and
                    // then onColorChanged.
                    if (colorChangeListener != null) {

                        colorChangeListener.onStopTracking(this);
                    }
                    trackingColor = null;

                    final int x = (int) event.getX();
                    final int y = (int) event.getY();
                    final int cx = x - getWidth() / 2;
                    final int cy = y - getHeight() / 2;
                    final double d = Math.sqrt(cx * cx + cy * cy);
                    // Releasing slightly outside the wheel still commits the color
                    if (d <= radius * 1.25) {

                        this.hsv[0] = (float) (Math.toDegrees(Math.atan2(cy, cx)) + 180);
                        // Between radius and 1.25 radius, d / radius exceeds 1 and is clamped;
                        // with radius 100, a release at distance 120 gives 1.2, clamped to 1,
                        // while a release beyond 125 leaves hsv unchanged.
                        this.hsv[1] = Math.max(0f, Math.min(1f, (float) (d / radius)));
                        if (colorChangeListener != null) {

                            colorChangeListener.onColorChanged(this, Color.HSVToColor(this.hsv));
                        }
                    }

                    invalidate();
                    return true;
                } else {

                    return false;
                }

            case MotionEvent.ACTION_MOVE:
                if (trackingColor != null) {
                    final int x = (int) event.getX();
                    final int y = (int) event.getY();
                    final int cx = x - getWidth() / 2;
                    final int cy = y - getHeight() / 2;
                    final double d = Math.sqrt(cx * cx + cy * cy);
                    // Leaving 1.25 radius does not end the drag; the selector returns to the
                    // committed color, and the listener gets that color until the finger comes
                    // back.
                    if (d <= radius * 1.25) {

                        final float[] hsv = new float[]{0, 0, 1.0f};
                        hsv[0] = (float) (Math.toDegrees(Math.atan2(cy, cx)) + 180);
                        hsv[1] = Math.max(0f, Math.min(1f, (float) (d / radius)));

                        final int toColor = Color.HSVToColor(hsv);
                        // toColor is an int, so trackingColor is unboxed and compared by value; an
                        // unchanged color produces no callback.
                        if (trackingColor != toColor) {

                            trackingColor = toColor;
                            updateSelectorPosition(selectorPosition, hsv);
                            if (colorChangeListener != null) {

                                colorChangeListener.onColorTracking(this, trackingColor);
                            }
                        }
                    } else {

                        updateSelectorPosition(selectorPosition, null);
                        if (colorChangeListener != null) {

                            colorChangeListener.onColorTracking(this, Color.HSVToColor(this.hsv));
                        }
                    }

                    invalidate();
                    return true;
                } else {

                    return false;
                }

            default:
                return false;
        }
    }

    /**
     * Replaces all of hsv, value included; alpha is not kept, so the listener receives the opaque
     * round-trip color. postInvalidate lets this be called off the UI thread.
     */
    public void setColor(@ColorInt final int color)
    {
        Color.colorToHSV(color, hsv);
        updateSelectorPosition(selectorPosition, null);

        postInvalidate();

        if (colorChangeListener != null) {

            colorChangeListener.onColorChanged(this, Color.HSVToColor(hsv));
        }
    }

    /**
     * Same as setColor but without the listener call, so bound updates raise no onColorChanged.
     */
    public void setColorSilently(@ColorInt final int color)
    {
        Color.colorToHSV(color, hsv);
        updateSelectorPosition(selectorPosition, null);
        postInvalidate();
    }

    /**
     * Rebuilt from hsv, so it is opaque and reflects only committed colors, never a drag in
     * progress.
     */
    public int getColor()
    {
        return Color.HSVToColor(this.hsv);
    }


    public void setShowCurrentValue(final boolean show)
    {
        this.showCurrentValue = show;

        if (show) {

            // Recomputes the selector from the committed hsv before it becomes visible.
            updateSelectorPosition(selectorPosition, null);
        }

        invalidate();
    }

    public boolean getShowCurrentValue()
    {
        return showCurrentValue;
    }

    /**
     * Overload for the same attribute taking a HueColor; null falls back to the color of
     * HueColor.Empty().
     */
    @BindingAdapter({"colorSilently"})
    public static void SetColorSilently(final ColorPickerView view, final HueColor color)
    {
        if (view != null) {

            if (color != null) {

                view.setColorSilently(color.getColor());
            } else {
                view.setColorSilently(HueColor.Empty().getColor());
            }
        }
    }


    /**
     * Holds a single listener; passing null stops all callbacks.
     */
    public void setOnColorChangeListener(@Nullable OnColorChangeListener colorChangeListener)
    {
        this.colorChangeListener = colorChangeListener;
    }
}
