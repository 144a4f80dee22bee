/*
 * Draws a circular 24-hour dial on which a draggable thumb picks a time in five-minute steps, and
 * reports the value to an OnValueChangedListener. A time is kept both as hours and minutes and as
 * valueIndex, one of 288 positions 1.25 degrees apart. The setters go through updateValue to
 * derive the index, while a drag works on pendingIndex and commitDrag derives hours and minutes
 * back from the result. Radius and center stay zero until onLayout runs with a changed size. While
 * a drag is active, scrolling of an enclosing SnapScrollView is switched off and the time is shown
 * as text in the middle.
 */
package de.quadato.common.views.timepickerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.types.ThumbView;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.snapscrollview.SnapScrollView;

public class TimePickerView extends View implements ThumbView
{
    /**
     * 360 / 1.25 gives 288 positions, one per five minutes over 24 hours (24 * 12), so index * 5
     * minutes is the time of day.
     */
    public static final double ANGLE_STEP = 1.25; // 24h
    /**
     * Slot i holds i * ANGLE_STEP degrees and its sine and cosine, indexed the same way in all
     * three tables.
     */
    public static final double[] ANGLES = new double[288];
    public static final double[] SIN_TABLE = new double[288];
    public static final double[] COS_TABLE = new double[288];

    /**
     * 1.25 is exact in binary floating point, so the running sum hits 0, 1.25 ... 358.75 without
     * drift and each division gives an exact index from 0 to 287, filling every slot once.
     */
    static
    {
        for(double angle = 0; angle < 360; angle += ANGLE_STEP)
        {
            ANGLES[(int)(angle / ANGLE_STEP)] = angle;
            SIN_TABLE[(int)(angle / ANGLE_STEP)] = Math.sin(Math.toRadians(angle));
            COS_TABLE[(int)(angle / ANGLE_STEP)] = Math.cos(Math.toRadians(angle));
        }
    }

    /**
     * Straight-line distance between an integer point and a touch position, used by the press hit
     * test.
     */
    public static double distanceTo(Point position, float x, float y)
    {
        float dx = x - position.x;
        float dy = y - position.y;
        return Math.sqrt(dx * dx + dy * dy);
    }
    public interface OnValueChangedListener
    {
        void onValueChanged(TimePickerView sender, boolean committed, int hour, int minutes);
    }

    public Paint circlePaint;
    public Paint textPaint;
    public Paint ringPaint;
    public Rect textBounds;
    public Rect thumbBounds;
    public Drawable thumbDrawable;
    public Drawable dimmerDrawable;
    /**
     * Null while no drag is active; during a drag it holds the position the thumb is dragged to,
     * which is drawn instead of valueIndex.
     */
    public Integer pendingIndex = null;
    /**
     * Committed position from 0 to 287, equal to hours * 12 + minutes / 5.
     */
    public int valueIndex;
    /**
     * Preferred size computed in initialize, used by onMeasure when the parent does not force an
     * exact size.
     */
    public int measuredWidth;
    public int measuredHeight;
    public int hours;
    public int minutes;
    public int thumbHalfWidth;
    public int thumbHalfHeight;
    public int dimmerHalfWidth;
    public int dimmerHalfHeight;
    /**
     * Distance from center to the thumb's path, set in onLayout; innerRadius and outerRadius lie a
     * sixth of the thumb width inside and outside it.
     */
    public float radius;
    public float innerRadius;
    public float outerRadius;
    public Point dialSize;
    public PointF center;
    public Matrix rotationMatrix;
    public OnValueChangedListener valueChangedListener;
    public boolean showThumb = true;

    public TimePickerView(Context context)
    {
        this(context, null);
    }

    public TimePickerView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TimePickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Acts only while attached, since it walks the parent chain. It is turned off when a drag
     * starts and back on when the drag ends or is cancelled, so that the enclosing
     * SnapScrollView's scrolling is disabled for the length of the drag.
     */
    private void setScrollingenabled(boolean enabled)
    {
        if (isAttachedToWindow())
        {
            SnapScrollView snapScrollView = ViewUtil.GetParentViewOfType(SnapScrollView.class, this);

            if (snapScrollView != null)
            {
                snapScrollView.setScrollingEnabled(enabled);
            }
        }
    }

    /**
     * Derives valueIndex from the stored hours and minutes, e.g. 3:20 gives 3 * 12 + 20 / 5 = 40,
     * and reports it to the listener synchronously with committed false; both setters call it.
     */
    public final void updateValue()
    {
        this.valueIndex = (getHours() * 12) + (getMinutes() / 5);

        postInvalidate();

        if (valueChangedListener != null)
        {
            valueChangedListener.onValueChanged(this, false, getHours(), getMinutes());
        }
    }

    /**
     * Reverse of updateValue: index 40 gives hours 40 / 12 = 3 and minutes (40 % 12) * 5 = 20. The
     * listener call is posted rather than made directly, so it runs after the current touch event
     * has finished, and it reports committed true.
     */
    public final void commitDrag()
    {
        hours = (valueIndex / 12);
        minutes = ((valueIndex % 12) * 5);

        post(new SelfDisposingWeakRunnable<TimePickerView>(this)
        {
            @Override
            public void run(@NonNull TimePickerView timePickerView)
            {
                if (timePickerView.valueChangedListener != null)
                {
                    timePickerView.valueChangedListener.onValueChanged(timePickerView, true, timePickerView.getHours(), timePickerView.getMinutes());
                }
            }
        });
    }

    /**
     * Called once from the constructor; paints, drawables and the preferred size depend only on
     * resources and on the padding at that time.
     */
    public final void initialize()
    {
        int primaryColor = getResources().getColor(R.color.colorPrimary);

        // init circle paint
        circlePaint = new Paint();
        circlePaint.setColor(0xFF212121);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        // init text paint
        textPaint = new Paint();
        textPaint.setColor(primaryColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ViewUtil.DpToPx(getContext(), 20));

        Typeface typeface = null;
        // If the font asset cannot be loaded, the error is swallowed (printed only in debuggable
        // builds) and textPaint keeps its default typeface.
        try
        {
            typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/futura_heavy.ttf");
        }
        catch (Throwable ex)
        {
            if (ApplicationContextProvider.IsDebugable())
            {
                ex.printStackTrace();
            }
        }

        if (typeface != null)
        {
            textPaint.setTypeface(typeface);
        }

        textPaint.setStyle(Paint.Style.FILL);

        // init ring paint
        ringPaint = new Paint();
        ringPaint.setColor(0xFF373737);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.FILL);

        textBounds = new Rect();
        thumbBounds = new Rect();
        center = new PointF();
        thumbDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.button_ohne);
        // The half sizes centre the thumb and the dimmer on the ring point in onDraw.
        thumbHalfWidth = Math.round((thumbDrawable.getIntrinsicWidth() / 2.0f));
        thumbHalfHeight = Math.round((thumbDrawable.getIntrinsicHeight() / 2.0f));
        dimmerDrawable = AppCompatResources.getDrawable(getContext(), R.drawable.dimmer_taste_inner);
        dimmerHalfWidth = Math.round((dimmerDrawable.getIntrinsicWidth() / 2.0f));
        dimmerHalfHeight = Math.round((dimmerDrawable.getIntrinsicHeight() / 2.0f));
        int dialSizePx = ViewUtil.DpToPx(getContext(), 200);
        dialSize = new Point(dialSizePx, dialSizePx);
        // Dial size plus half the thumb size plus padding; e.g. a 600 px dial and a 120 px thumb
        // without padding give 660 px.
        measuredWidth = getPaddingLeft() + getPaddingRight() + dialSize.x + thumbDrawable.getIntrinsicWidth() / 2;
        measuredHeight = getPaddingTop() + getPaddingBottom() + dialSize.y + thumbDrawable.getIntrinsicHeight() / 2;
        rotationMatrix = new Matrix();

        // sample values for the layout editor
        if (isInEditMode())
        {
            setHours(3);
            setMinutes(20);
        }
    }

    public int getHours()
    {
        return hours;
    }

    public int getMinutes()
    {
        return minutes;
    }

    /**
     * Accepts only 0 to 23 and throws otherwise; updateValue then tells the listener at once.
     */
    public void setHours(int value)
    {
        if (value < 0 || value > 23)
        {
            throw new IllegalArgumentException("value");
        }

        hours = value;

        updateValue();
    }

    public void setMinutes(int value)
    {
        if (value < 0 || value > 59)
        {
            throw new IllegalArgumentException("value");
        }

        // Rounds down to the five-minute grid, so 23 becomes 20 and 59 becomes 55.
        minutes = ((value / 5) * 5);

        updateValue();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Rotating by -90 degrees moves the tables' angle 0, which points right, to the top. Index
        // 0 (00:00) is therefore drawn at the top, and indices run clockwise, with index 72
        // (06:00) on the right.
        canvas.save();
        canvas.rotate(-90, ((float)canvas.getWidth() / 2f), ((float)canvas.getHeight() / 2f));
        // The outer disc is drawn first and the smaller inner disc over it, leaving a ring of
        // width outerRadius - innerRadius on which the thumb sits.
        canvas.drawCircle(center.x, center.y, outerRadius, circlePaint);
        canvas.drawCircle(center.x, center.y, innerRadius, ringPaint);

        // The dragged position when pendingIndex is set, otherwise the committed valueIndex.
        int index = MiscUtil.GetValueOrDefault(pendingIndex, valueIndex);
        int x = (int)Math.round(center.x + (radius * COS_TABLE[index]));
        int y = (int)Math.round(center.y + (radius * SIN_TABLE[index]));

        if (showThumb)
        {
            thumbBounds.set(x - thumbHalfWidth, y - thumbHalfHeight, x + thumbHalfWidth, y + thumbHalfHeight);
            thumbDrawable.setBounds(thumbBounds);

            canvas.save();
            // Turning back 90 degrees about the thumb centre keeps the thumb upright despite the
            // canvas rotation. The dimmer is then turned by the index's angle about its own
            // centre, e.g. 1.25 * 72 = 90 degrees at 06:00.
            canvas.rotate(90, thumbBounds.exactCenterX(), thumbBounds.exactCenterY());
            thumbDrawable.draw(canvas);
            dimmerDrawable.setBounds(x - dimmerHalfWidth, y - dimmerHalfHeight, x + dimmerHalfWidth, y + dimmerHalfHeight);
            canvas.rotate((float)ANGLE_STEP * (float)index, dimmerDrawable.getBounds().exactCenterX(), dimmerDrawable.getBounds().exactCenterY());
            dimmerDrawable.draw(canvas);
            canvas.restore();
        }

        canvas.restore();

        // The time text is drawn only during a drag and after the rotation is undone, so it stays
        // level; index 40 reads 03:20. The baseline is set half the text height below the centre
        // so the text sits about midway.
        if (pendingIndex != null)
        {
            String text = StringUtil.PadLeft(String.valueOf(index / 12), 2, '0') + ":" +
                    StringUtil.PadLeft(String.valueOf((index % 12) * 5), 2, '0');
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            canvas.drawText(
                    text,
                    (getWidth() - textBounds.width()) / 2,
                    center.y + (textBounds.height() / 2.0f),
                    textPaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Runs only when the size changed. The thumb's full width is taken from the shorter side
        // so that the thumb stays inside the view at radius; e.g. 600 x 700 with a 120 px thumb
        // gives radius 240, inner 220 and outer 260, since 120 / 6 is integer division.
        if (changed)
        {
            int w = right - left;
            int h = bottom - top;

            radius = ((Math.min(w, h) - thumbDrawable.getIntrinsicWidth()) / 2.0f);
            innerRadius = radius - thumbDrawable.getIntrinsicWidth() / 6;
            outerRadius = radius + thumbDrawable.getIntrinsicWidth() / 6;
            center.x = (w / 2.0f);
            center.y = (h / 2.0f);
            rotationMatrix.setRotate(-90, center.x, center.y);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The size set by the super call is replaced by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        // Measure Width
        if (widthMode == MeasureSpec.EXACTLY)
        {
            // Must be this size
            width = widthSize;
        }
        else if (widthMode == MeasureSpec.AT_MOST)
        {
            // Can't be bigger than...
            width = Math.min(measuredWidth, widthSize);
        }
        else
        {
            // Be whatever you want
            width = measuredWidth;
        }

        // Measure Height
        if (heightMode == MeasureSpec.EXACTLY)
        {
            // Must be this size
            height = heightSize;
        }
        else if (heightMode == MeasureSpec.AT_MOST)
        {
            // Can't be bigger than...
            height = Math.min(measuredHeight, heightSize);
        }
        else
        {
            // Be whatever you want
            height = measuredHeight;
        }

        setMeasuredDimension(width, height);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only single-pointer gestures are handled here; with more pointers the event goes to
        // View's default handling. Returning false for a press that misses the ring means the rest
        // of that gesture is not delivered to this view.
        boolean isHandled = false;
        int action = event.getAction();
        int pointerCount = event.getPointerCount();

        if (pointerCount == 1)
        {
            float x = event.getX();
            float y = event.getY();

            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    if (pendingIndex == null)
                    {
                        // atan2(dx, -dy) is the clockwise angle from straight up. Subtracting 90
                        // converts it into the unrotated table frame, where 0 points right,
                        // because the hit test compares raw screen coordinates. A touch straight
                        // above the centre gives -90, wrapped to 270, index 216, whose point is
                        // (center.x, center.y - radius).
                        double angle = Math.toDegrees(Math.atan2(x - center.x, center.y - y)) - 90.0;

                        if (angle < 0)
                        {
                            angle += 360;
                        }

                        // Rounding gives 288 for angles just below 360, which the modulo wraps to
                        // 0.
                        int index = (int)Math.round(angle / ANGLE_STEP) % 288;

                        // The touch is compared against the ring point at its own angle, so a
                        // press within thumbHalfHeight of the ring anywhere starts a drag, not
                        // only a press on the thumb.
                        if (distanceTo(new Point((int)Math.round(center.x + (radius * COS_TABLE[index])), (int)Math.round(center.y + (radius * SIN_TABLE[index]))),
                                x, y) <= thumbHalfHeight)
                        {
                            if (thumbDrawable != null)
                            {
                                thumbDrawable.setState(View.PRESSED_ENABLED_STATE_SET);
                            }

                            // The drag starts from the committed position, not the touched one;
                            // the first MOVE then puts the thumb under the finger.
                            pendingIndex = valueIndex;

                            setScrollingenabled(false);

                            isHandled = true;
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (pendingIndex != null)
                    {
                        // No -90 here because pendingIndex is used in the drawing frame, where
                        // index 0 is at the top, so the clockwise angle from up maps directly: a
                        // touch right of centre gives 90 degrees, index 72, 06:00.
                        double angle = Math.toDegrees(Math.atan2(x - center.x, center.y - y));

                        if (angle < 0)
                        {
                            angle += 360;
                        }

                        pendingIndex = (Math.abs((int)Math.round(angle / ANGLE_STEP)) % 288);
                        isHandled = true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (pendingIndex != null)
                    {
                        if (thumbDrawable != null)
                        {
                            thumbDrawable.setState(View.ENABLED_STATE_SET);
                        }

                        // valueIndex is set and pendingIndex cleared before commitDrag, which
                        // derives hours and minutes from valueIndex; its posted listener call
                        // therefore sees the finished state.
                        valueIndex = pendingIndex;

                        setScrollingenabled(true);

                        pendingIndex = null;

                        commitDrag();

                        isHandled = true;
                    }
                    break;

                // valueIndex is left untouched, so the thumb returns to its committed position and
                // no listener is called.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // drop the drag without committing it
                    if (pendingIndex != null)
                    {
                        if (thumbDrawable != null)
                        {
                            thumbDrawable.setState(View.ENABLED_STATE_SET);
                        }

                        setScrollingenabled(true);

                        pendingIndex = null;

                        isHandled = true;
                    }
                    break;
            }

            // Redraws after every single-pointer event, including ignored ones, so the thumb state
            // and the text follow the drag.
            postInvalidate();
        }
        else
        {
            isHandled = super.onTouchEvent(event);
        }

        return isHandled;
    }

    /**
     * Passing null stops notifications; both updateValue and commitDrag check for null.
     */
    public void setValueChangedListener(@Nullable OnValueChangedListener listener)
    {
        this.valueChangedListener = listener;
    }

    @Override
    public boolean isThumbShown()
    {
        return showThumb;
    }

    /**
     * Invalidates only on a change. When the thumb is hidden, onDraw skips thumb and dimmer but
     * still draws the dial and, during a drag, the time text; touch handling does not read this
     * flag.
     */
    @Override
    public void setShowThumb(boolean show)
    {
        if (showThumb != show)
        {
            showThumb = show;

            invalidate();
        }
    }
}
