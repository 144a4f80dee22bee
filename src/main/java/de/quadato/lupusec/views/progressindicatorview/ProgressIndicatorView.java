/*
 * A horizontal slider view that draws a background bar, a tinted copy of it clipped to the current
 * value, and a thumb placed in proportion to the value between minValue and maxValue. The
 * preferred size is worked out from the intrinsic sizes of the background and thumb plus padding.
 * onLayout then sets trackWidth, the distance the thumb can travel, and the thumb's vertical
 * bounds, which draw and onTouchEvent both rely on. While a drag is in progress, the value under
 * the finger is kept in trackingValue, and start, move, stop and change are reported to an
 * OnValueChangedListener. On release the listener can refuse the new value; setValue clamps and
 * notifies without that option.
 */
package de.quadato.lupusec.views.progressindicatorview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import de.quadato.common.util.ImageUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.R;

public class ProgressIndicatorView extends View
{
    public static final String TAG = ProgressIndicatorView.class.getSimpleName();
    /**
     * Read only by setThumb; when above zero it caps the thumb height and scales the width to
     * match, so changing it takes effect on the next setThumb call.
     */
    public int maxThumbHeight = 0;
    /**
     * Preferred size from updateMeasuredSize; onMeasure uses it whenever the width or height spec
     * is not EXACTLY.
     */
    public int measuredWidth;
    public int measuredHeight;
    public int offsetX;
    public int offsetY;
    public int thumbHeight;
    public int thumbWidth;
    public boolean showThumb = true;
    /**
     * True from an accepted ACTION_DOWN until up, cancel or a non-traced event; trackingValue is
     * non-null exactly while this is true.
     */
    public boolean tracking;
    public Drawable backgroundDrawable;
    public Drawable tintedBackground;
    public int backgroundWidth;
    public int backgroundHeight;
    public Drawable thumb;
    public int minValue = 0;
    public int maxValue = 10;
    public Integer trackingValue;
    public int value = 0;
    /**
     * Pixel distance the thumb's left edge can travel, set in onLayout; while it is zero or less,
     * draw paints nothing.
     */
    public float trackWidth;
    /**
     * Top and bottom are set in onLayout and shifted by setOffsetY; left and right are recomputed
     * on every draw.
     */
    public Rect thumbBounds;
    public OnValueChangedListener valueChangedListener;

    public ProgressIndicatorView(Context context)
    {
        this(context, null);
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Example: background 200x20, thumb 40x40, padding 5 on every side and no minimum size gives a
     * width of max(200, 50)=200 and a height of max(20, 50)=50. A layout is requested only when
     * either size actually changes.
     */
    public final void updateMeasuredSize()
    {
        int oldWidth = measuredWidth;
        int oldHeight = measuredHeight;

        int wantedWidth = Math.max(backgroundWidth, getMinimumWidth());

        if (thumbWidth > 0)
        {
            wantedWidth = Math.max(thumbWidth + getPaddingLeft() + getPaddingRight(), wantedWidth);
        }

        measuredWidth = wantedWidth;

        int wantedHeight = Math.max(backgroundHeight, getMinimumHeight());

        if (thumbHeight > 0)
        {
            wantedHeight = Math.max(thumbHeight + getPaddingTop() + getPaddingBottom(), wantedHeight);
        }

        measuredHeight = wantedHeight;

        if(oldWidth != measuredWidth || oldHeight != measuredHeight)
        {
            requestLayout();
        }
    }

    public final void init(Context context, AttributeSet attrs)
    {
        thumbBounds = new Rect();
        setWillNotDraw(false);

        // Goes through the override below, which also builds the tinted copy and records the
        // background's intrinsic size.
        setBackgroundResource(R.drawable.timer_bg);
        // setThumb sets thumbWidth and thumbHeight, which feed the preferred size and trackWidth.
        setThumb(AppCompatResources.getDrawable(context, R.drawable.button_ohne));

        if(isInEditMode())
        {
            value = 5;
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void draw(Canvas canvas)
    {
        int w = getWidth();
        int h = getHeight();

        // Nothing is drawn before a layout has produced a positive trackWidth, or when there is no
        // thumb.
        if (h <= 0 || w <= 0 || thumb == null || trackWidth <= 0)
        {
            return;
        }

        float fullRange = maxValue - minValue;
        // The value is made relative to minValue, so minValue maps to the left end of the track.
        int currentValue = MiscUtil.GetValueOrDefault(trackingValue, value) - minValue;

        if (backgroundDrawable != null)
        {
            // The background is inset by a quarter of the thumb width on each side and centred
            // vertically at its intrinsic height.
            int left = thumbWidth / 4;
            int bgOffsetY = (getHeight() - backgroundDrawable.getIntrinsicHeight()) / 2;
            backgroundDrawable.setBounds(left, bgOffsetY, w - left, getHeight() - bgOffsetY);
            backgroundDrawable.draw(canvas);

            if (tintedBackground != null && showThumb)
            {
                canvas.save();
                int right = w - left;
                // tinted part covers the background up to the current value
                canvas.clipRect(0, 0, right - Math.round(trackWidth / fullRange * (fullRange - currentValue)), h);
                tintedBackground.setBounds(backgroundDrawable.getBounds());
                tintedBackground.draw(canvas);
                canvas.restore();
            }
        }

        if (showThumb)
        {
            // Example: paddingLeft 5, trackWidth 160, range 0..10, value 5 and offsetX 0 give
            // left=5+16*5=85 and right=85+thumbWidth.
            thumbBounds.left = Math.round(getPaddingLeft() + trackWidth / fullRange * currentValue) + offsetX;
            thumbBounds.right = thumbBounds.left + thumbWidth;
            thumb.setBounds(thumbBounds);
            thumb.draw(canvas);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        if (changed)
        {
            int width = right - left;
            int height = bottom - top;

            // For example, width 210, thumb 40 and padding 5+5 give 160, so the thumb's left edge
            // spans paddingLeft to paddingLeft+160. This is recomputed only when the bounds
            // change.
            float currentTrackWidth = (getWidth() == 0 || getHeight() == 0) ? 0 : width - thumbWidth - getPaddingLeft() - getPaddingRight();
            trackWidth = currentTrackWidth;

            if (currentTrackWidth <= 0 || height <= 0)
            {
                return;
            }

            int currentTrackHeight = height - getPaddingBottom() - getPaddingTop();
            currentTrackHeight = Math.max(currentTrackHeight, 0);

            // With no content height, drawing is switched off; it is switched back on below once
            // the height becomes positive.
            if (currentTrackHeight <= 0)
            {
                setWillNotDraw(true);
                return;
            }

            setWillNotDraw(false);

            // The thumb is capped to the content height and centred vertically, shifted by
            // offsetY; for example, content 50 and thumb 40 give top=paddingTop+offsetY+5.
            int heightTop = Math.min(thumbHeight, currentTrackHeight);

            thumbBounds.top = (currentTrackHeight > 0) ? Math.max(getPaddingTop() + offsetY, getPaddingTop() + offsetY + ((currentTrackHeight - heightTop) / 2)) : 0;
            thumbBounds.bottom = thumbBounds.top + heightTop;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int specModeW = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeW = MeasureSpec.getSize(widthMeasureSpec);
        int specModeH = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeH = MeasureSpec.getSize(heightMeasureSpec);

        int newWidth;
        int newHeight;

        // EXACTLY takes the given size, AT_MOST caps the preferred size at the limit, and
        // UNSPECIFIED takes the preferred size unchanged.
        if (specModeW == MeasureSpec.EXACTLY)
        {
            newWidth = specSizeW;
        }
        else if (specModeW == MeasureSpec.AT_MOST)
        {
            newWidth = Math.min(measuredWidth, specSizeW);
        }
        else
        {
            newWidth = measuredWidth;
        }

        if (specModeH == MeasureSpec.EXACTLY)
        {
            newHeight = specSizeH;
        }
        else if (specModeH == MeasureSpec.AT_MOST)
        {
            newHeight = Math.min(measuredHeight, specSizeH);
        }
        else
        {
            newHeight = measuredHeight;
        }

        setMeasuredDimension(newWidth, newHeight);
    }
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (isEnabled())
        {
            // Only single-pointer touches are traced, and only when the thumb has a width;
            // anything else ends an ongoing drag and is not consumed.
            boolean traceEvent = event.getPointerCount() == 1 && thumbWidth > 0;

            if (traceEvent)
            {
                boolean eventHandled = false;
                int action = event.getAction();
                // The x position is shifted by half the thumb so that it refers to the thumb
                // centre. Example: paddingLeft 5, thumb 40, trackWidth 160, range 0..10 and a
                // touch at 105 give eventX 80, so round(10/160*80)=5; results are clamped to
                // minValue..maxValue.
                float eventX = event.getX() - getPaddingLeft() - thumbWidth / 2.0f;

                int tmpTrackingValue = Math.min(maxValue, Math.max(minValue, Math.round((maxValue - minValue) / trackWidth * eventX) + minValue));

                new StringBuilder().append("X: ").append((int) eventX).append(", TrackingValue: ").append(tmpTrackingValue);

                switch (action)
                {
                    case MotionEvent.ACTION_DOWN:
                        // Returning true from a down event is what makes the view receive the rest
                        // of the gesture; a second down while already tracking is ignored.
                        if (!tracking)
                        {
                            tracking = true;
                            trackingValue = tmpTrackingValue;

                            if (valueChangedListener != null)
                            {
                                valueChangedListener.onStartTracking(ProgressIndicatorView.this);
                            }

                            eventHandled = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    {
                        if (tracking)
                        {
                            // onStopTracking fires before onValueChanged. The value is committed
                            // only if the release is within the view's height and the listener,
                            // when set, returns true.
                            if (valueChangedListener != null)
                            {
                                valueChangedListener.onStopTracking(ProgressIndicatorView.this);
                            }

                            if ((event.getY() >= 0) && (event.getY() <= getHeight()))
                            {
                                trackingValue = tmpTrackingValue;

                                if (valueChangedListener != null)
                                {
                                    if (valueChangedListener.onValueChanged(ProgressIndicatorView.this, trackingValue, true))
                                    {
                                        value = trackingValue;
                                    }
                                }
                                else
                                {
                                    value = trackingValue;
                                }
                            }

                            eventHandled = true;
                        }

                        // The drag state is cleared even when the release was not accepted.
                        tracking = false;
                        trackingValue = null;

                        break;
                    }

                    case MotionEvent.ACTION_CANCEL:
                    case -1:
                    {
                        if (tracking)
                        {
                            // Cancel ends the drag without committing trackingValue.
                            if (valueChangedListener != null)
                            {
                                valueChangedListener.onStopTracking(ProgressIndicatorView.this);
                            }
                        }

                        trackingValue = null;
                        tracking = false;

                        break;
                    }

                    case MotionEvent.ACTION_MOVE:
                        if (tracking)
                        {
                            // Unboxing is safe here because trackingValue is set whenever tracking
                            // is true; onTracking fires only when the value under the finger
                            // changes inside the vertical bounds.
                            if ((tmpTrackingValue != trackingValue) && ((event.getY() >= 0) && (event.getY() <= getHeight())))
                            {
                                trackingValue = tmpTrackingValue;

                                if (valueChangedListener != null)
                                {
                                    valueChangedListener.onTracking(ProgressIndicatorView.this, trackingValue);
                                }
                            }

                            eventHandled = true;
                        }
                        break;
                }

                // A redraw follows every traced event so the thumb follows trackingValue.
                invalidate();

                return eventHandled;
            }
            else
            {
                if (tracking)
                {
                    if (valueChangedListener != null)
                    {
                        valueChangedListener.onStopTracking(ProgressIndicatorView.this);
                    }
                }

                tracking = false;
                trackingValue = null;

                invalidate();

                return false;
            }
        }

        // Touches on a disabled view fall back to the default View handling.
        return super.onTouchEvent(event);
    }

    public int getMaxValue()
    {
        return maxValue;
    }

    public int getMinValue()
    {
        return minValue;
    }

    public int getOffsetX()
    {
        return offsetX;
    }

    public int getOffsetY()
    {
        return offsetY;
    }

    public boolean getShowThumb()
    {
        return showThumb;
    }

    public int getValue()
    {
        return value;
    }

    public boolean isTracking()
    {
        return tracking;
    }

    @Override
    public void setBackground(Drawable background)
    {
        // Any drawable given here, including one set from outside, becomes the drawn bar, and its
        // intrinsic size updates the preferred size; null resets that size to zero.
        backgroundDrawable = background;
        super.setBackground(backgroundDrawable);

        if (backgroundDrawable != null)
        {
            backgroundWidth = backgroundDrawable.getIntrinsicWidth();
            backgroundHeight = backgroundDrawable.getIntrinsicHeight();
        }
        else
        {
            backgroundWidth = backgroundHeight = 0;
        }

        updateMeasuredSize();
    }

    @Override
    public void setBackgroundResource(@DrawableRes int resid)
    {
        if(resid != 0)
        {
            // The tinted copy uses the same resource coloured with colorPrimary, drawn over the
            // plain one up to the current value.
            tintedBackground = ImageUtil.GetTintedDrawable(getContext(), resid, getContext().getResources().getColor(R.color.colorPrimary));
        }
        else
        {
            tintedBackground = null;
        }

        setBackground(resid != 0 ? AppCompatResources.getDrawable(getContext(), resid) : null);
    }

    public void setMaxValue(int value)
    {
        if (value < minValue)
        {
            // Bounds must stay ordered; lowering the maximum below the current value pulls the
            // value down through setValue, which notifies the listener.
            throw new RuntimeException("max value has to be greater or equal minimum.");
        }

        maxValue = value;

        if (getValue() > maxValue)
        {
            setValue(maxValue);
        }
    }

    public void setMinValue(int value)
    {
        if (value > maxValue)
        {
            throw new RuntimeException("min value has to be less or equal maximum.");
        }

        minValue = value;

        if (getValue() < minValue)
        {
            setValue(minValue);
        }
    }

    public void setOffsetX(int offsetX)
    {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY)
    {
        int delta = offsetY - this.offsetY;
        this.offsetY = offsetY;
        // thumbBounds.top is computed in onLayout, so it is shifted here by the change in offsetY.
        // offsetX is read at draw time.
        thumbBounds.offset(0, delta);
        // forceLayout marks this view for a new layout without asking the parent to lay it out.
        forceLayout();
        postInvalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener)
    {
        valueChangedListener = listener;
    }

    public void setShowThumb(boolean showThumb)
    {
        this.showThumb = showThumb;
        postInvalidate();
    }

    public void setThumb(Drawable drawable)
    {
        thumb = drawable;

        if (thumb != null)
        {
            if (maxThumbHeight > 0)
            {
                // The thumb is only ever scaled down; for example, maxThumbHeight 30 and an
                // intrinsic size of 40x60 give a scale of 0.5, so the thumb becomes 20x30.
                int thumbHeightParsed = Math.min(maxThumbHeight, thumb.getIntrinsicHeight());

                float scaleFactor = (float) thumbHeightParsed / thumb.getIntrinsicHeight();
                thumbHeight = thumbHeightParsed;
                thumbWidth = Math.round(thumb.getIntrinsicWidth() * scaleFactor);
            }
            else
            {
                thumbWidth = thumb.getIntrinsicWidth();
                thumbHeight = thumb.getIntrinsicHeight();
            }
        }
        else
        {
            thumbWidth = thumbHeight = 0;
        }

        updateMeasuredSize();
    }

    public void setValue(int value)
    {
        // The value is clamped into minValue..maxValue; the listener hears only a real change,
        // with cancelable false, and its return value is ignored.
        int clampedValue = Math.max(minValue, value);
        clampedValue = Math.min(maxValue, clampedValue);

        if (this.value != clampedValue)
        {
            this.value = clampedValue;

            if (valueChangedListener != null)
            {
                valueChangedListener.onValueChanged(this, clampedValue, false);
            }
        }

        // postInvalidate can be called from any thread and redraws even when the value did not
        // change.
        postInvalidate();
    }

    /**
     * onStartTracking fires on press and onTracking on each new value during a drag.
     * onStopTracking fires on release or cancel. onValueChanged fires on release with cancelable
     * true, where the result decides the commit, or from setValue with false.
     */
    public interface OnValueChangedListener
    {
        void onStartTracking(@NonNull ProgressIndicatorView currentTimerView);

        void onStopTracking(@NonNull ProgressIndicatorView currentTimerView);

        void onTracking(@NonNull ProgressIndicatorView currentTimerView, int trackingValue);

        boolean onValueChanged(@NonNull ProgressIndicatorView currentTimerView, int value, boolean cancelable);
    }
}
