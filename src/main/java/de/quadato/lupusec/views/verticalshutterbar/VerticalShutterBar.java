/*
 * Vertical slider with a draggable thumb whose top position maps to the value, with the maximum at
 * the top and the minimum at the bottom. The background drawable doubles as the track, drawn in
 * two clipped halves. A tinted copy of it can show progress below the thumb. onLayout derives the
 * thumb's pixel travel and horizontal place, and draw and onTouchEvent use that travel to convert
 * between value and position. A drag reports start, intermediate values and stop to the listener,
 * and the value is committed on release only if the listener accepts it.
 */
package de.quadato.lupusec.views.verticalshutterbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;

import de.quadato.common.types.ThumbView;
import de.quadato.common.util.ImageUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.R;

public class VerticalShutterBar extends View implements ThumbView {
    public static final String TAG = VerticalShutterBar.class.getSimpleName();
    /**
     * Pixel shifts for the thumb: offsetX is added in onLayout, offsetY at every draw.
     */
    public int offsetX;
    public int offsetY;

    /**
     * Preferred size from updateMeasuredSize, used by onMeasure when the parent does not fix the
     * size.
     */
    public int contentWidth;
    public int contentHeight;
    /**
     * Intrinsic size of the track drawable, or zero when none is set.
     */
    public int minWidth;
    public int minHeight;
    /**
     * Intrinsic size of the thumb drawable. Both are zero when there is no thumb, and a zero width
     * also blocks starting a drag.
     */
    public int thumbWidth;
    public int thumbHeight;
    public int minValue;
    public int maxValue;
    public int value;

    /**
     * Off by default; when true, draw shows the tinted track below the thumb.
     */
    public boolean drawProgress;

    public Drawable trackDrawable;
    public Drawable tintedDrawable;
    public Drawable thumbDrawable;
    public Rect thumbRect;
    /**
     * Value under the finger while dragging, null otherwise. draw prefers it over value, so the
     * thumb follows the finger before the value is committed. It is non-null whenever tracking is
     * true.
     */
    public Integer trackingValue;
    public boolean tracking;
    public boolean showThumb = true;

    /**
     * A callback that notifies clients when the value has changed. This
     * includes changes that were initiated by the user through a touch gesture
     * as well as changes that were initiated programmatically.
     */
    public interface OnValueChangedListener {

        /**
         * Notification that the value has changed.
         *
         * @param seekBar  The bar whose value has changed
         * @param fromUser True if the value change was initiated by the user.
         * @return true if the value change is accepted
         */
        boolean onValueChanged(VerticalShutterBar seekBar, int progress, boolean fromUser);

        /**
         * Notification that the user has started a touch gesture.
         *
         * @param seekBar The bar in which the touch gesture began
         */
        void onStartTracking(VerticalShutterBar seekBar);

        void onTracking(VerticalShutterBar seekBar, int progress);

        /**
         * Notification that the user has finished a touch gesture.
         *
         * @param seekBar The bar in which the touch gesture began
         */
        void onStopTracking(VerticalShutterBar seekBar);
    }

    /**
     * Pixel distance the thumb can travel across the whole range: view height minus thumb height
     * and vertical padding, set in onLayout. Zero or less stops draw from painting anything.
     */
    public float pixelsPerValue;

    public OnValueChangedListener valueChangedListener;

    public VerticalShutterBar(Context context) {
        this(context, null);
    }

    public VerticalShutterBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalShutterBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        minValue = 0;
        // Default range is 0 to 10 with value 0.
        maxValue = 10;
        value = 0;
        initView(context, attrs);
    }

    public final void initView(Context context, AttributeSet attrs) {
        thumbRect = new Rect();
        //if we don't do this, our layout does not call onDraw().
        this.setWillNotDraw(false);
        // Also builds the colorPrimary-tinted copy and sets the track's minimum size; see
        // setBackgroundResource.
        this.setBackgroundResource(R.drawable.timer_bg_vertical);
        setThumb(AppCompatResources.getDrawable(context, R.drawable.vertical_button));
        if (isInEditMode()) {
            // The editor preview shows the thumb at mid-range.
            value = 5;
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void draw(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();
        // Nothing can be placed before a non-empty layout and a thumb exist. super.draw is not
        // called, so the standard background and onDraw are skipped and everything is painted
        // here.
        if (height <= 0 || width <= 0 || thumbDrawable == null || pixelsPerValue <= 0) {
            return;
        }

        float range = this.maxValue - this.minValue;
        // Offset of the shown value from the minimum; the tracking value wins while a drag is
        // active.
        int valueOffset = MiscUtil.GetValueOrDefault(this.trackingValue, this.value) - this.minValue;

        if (this.trackDrawable != null) {
            //draw background
            int offX = (getWidth() - this.trackDrawable.getIntrinsicWidth()) / 2;
            int offY = this.thumbWidth / 4;

            canvas.save();
            int midPointY = height / 2;
            // The upper half shows the drawable's top end anchored at offY. The lower half shows
            // its bottom end anchored at height minus offY, so the track's ends sit at both edges
            // for any view height.
            canvas.clipRect(0, 0, width, midPointY);
            this.trackDrawable.setBounds(offX, offY, width - offX, offY + trackDrawable.getIntrinsicHeight());
            this.trackDrawable.draw(canvas);
            canvas.restore();

            canvas.save();
            canvas.clipRect(0, midPointY, width, height);
            this.trackDrawable.setBounds(offX, height - offY - trackDrawable.getIntrinsicHeight(), width - offX, height - offY);
            this.trackDrawable.draw(canvas);
            canvas.restore();

            //draw progress
            if (this.tintedDrawable != null && this.drawProgress) {
                canvas.save();
                //draw from top (transparent/100%) to bottom (100%/transparent) depending on position.
                int top = offY + Math.round(this.pixelsPerValue / range * (range - valueOffset));
                canvas.clipRect(0, top, width, height);
                // Takes the bounds last set on the track, those of the lower piece.
                this.tintedDrawable.setBounds(this.trackDrawable.getBounds());
                this.tintedDrawable.draw(canvas);
                canvas.restore();
            }
        }

        if (this.showThumb) {
            // thumbRect.left is set in onLayout() and includes the x position
            thumbRect.top = getPaddingTop() + Math.round(this.pixelsPerValue / range * (range - valueOffset)) + offsetY;
            thumbRect.bottom = thumbRect.top + thumbHeight;
            this.thumbDrawable.setBounds(thumbRect);
            this.thumbDrawable.draw(canvas);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            int width = right - left;
            float pixelsPerValue;
            //calculate size according to scale
            if (width != 0 && bottom - top != 0) {
                // Height 300, no padding and a 60 px thumb give 240 px of travel.
                pixelsPerValue = bottom - top - this.thumbHeight - this.getPaddingTop() - this.getPaddingBottom();
            } else {
                pixelsPerValue = 0;
            }
            this.pixelsPerValue = pixelsPerValue;

            // Thumb left and right keep their previous values when the layout leaves no travel.
            if (this.pixelsPerValue <= 0 || width <= 0) {
                return;
            }
            width = Math.max(width - this.getPaddingLeft() - this.getPaddingRight(), 0);

            if (width > 0) {
                setWillNotDraw(false);
                // Centred within the padded width, starting at paddingLeft. Width 120, padding
                // 10+10 and thumb 60 give left 30 plus offsetX.
                thumbRect.left = this.getPaddingLeft() + (width - thumbWidth) / 2 + this.offsetX;
                thumbRect.right = thumbRect.left + thumbWidth;
            } else {
                // Padding leaves no room, so drawing is turned off.
                setWillNotDraw(true);
            }
        }
    }

    // call if set new backgound/progressDrawable/thumb to recalc the size of surrounding view
    public final void updateMeasuredSize() {
        // The previous size is kept so a new layout is requested only when the preferred size
        // actually changes.
        int oldWidth = this.contentWidth;
        int oldHeight = this.contentHeight;
        int width = Math.max(this.minWidth, this.getMinimumWidth());
        if (this.thumbWidth > 0) {
            // Wide enough for the thumb plus horizontal padding, but never below the track's or
            // the view's minimum width.
            width = Math.max(this.thumbWidth + this.getPaddingLeft() + this.getPaddingRight(), width);
        }

        this.contentWidth = width;

        int height = Math.max(this.minHeight, this.getMinimumHeight());
        if (this.thumbHeight > 0) {
            height = Math.max(this.thumbHeight + this.getPaddingTop() + this.getPaddingBottom(), height);
        }
        this.contentHeight = height;

        if ((oldWidth != this.contentWidth || oldHeight != this.contentHeight)
                && !isLayoutRequested()) { //this is necessary. see documentation: requestLayout
            this.requestLayout();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first, but its result is replaced by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = widthSize;
        // EXACTLY takes the parent's size, AT_MOST caps the preferred width at it, and UNSPECIFIED
        // uses the preferred width. For example, a preferred 80 under AT_MOST 50 gives 50.
        if (widthMode != MeasureSpec.EXACTLY) {
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(this.contentWidth, widthSize);
            } else {
                width = this.contentWidth;
            }
        }

        int height = heightSize;
        if (heightMode != MeasureSpec.EXACTLY) {
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(this.contentHeight, heightSize);
            } else {
                height = this.contentHeight;
            }
        }

        this.setMeasuredDimension(width, height);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.isEnabled()) {
            // Disabled bars leave the event to the default handling and start no drag.
            return super.onTouchEvent(event);
        } else {
            boolean handled = false;
            // The inherited handling runs for every enabled event, but its return value is
            // ignored; handled alone decides the result.
            super.onTouchEvent(event);
            // A drag starts and moves only with one finger and a thumb of nonzero width.
            boolean singlePointer = event.getPointerCount() == 1 && this.thumbWidth > 0;
            int action = event.getAction();

            // Distance from the bottom of the travel to the finger, measured to the thumb centre.
            // With height 300, no padding and a 60 px thumb, a touch at 150 gives y 120.
            float y = this.getHeight() - event.getY() - this.getPaddingBottom() - (float) this.thumbHeight / 2;
            // Maps y onto the range and clamps it. With range 0 to 10 and travel 240, y 120 gives
            // 5, and y 260 rounds to 11, which is clamped to 10.
            int trackingValue = Math.min(this.maxValue, Math.max(this.minValue, Math.round((this.maxValue - this.minValue) / this.pixelsPerValue * y) + this.minValue));

            StringBuilder sb = new StringBuilder();
            sb.append("Y: ");
            sb.append((int) y);
            sb.append(", TrackingValue: ");
            sb.append(trackingValue);

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A drag begins only on a single-finger down; the listener gets
                    // onStartTracking and then the first value through onTracking.
                    if (!this.tracking && singlePointer) {
                        if (this.thumbDrawable != null) {
                            this.thumbDrawable.setState(PRESSED_ENABLED_STATE_SET);
                        }
                        this.tracking = true;
                        this.trackingValue = trackingValue;
                        if (this.valueChangedListener != null) {
                            this.valueChangedListener.onStartTracking(this);
                            this.valueChangedListener.onTracking(this, this.trackingValue);
                        }
                        handled = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:

                    // onStopTracking is reported before onValueChanged, and the event counts as
                    // handled even when the release is out of bounds.
                    if (this.tracking) {
                        if (this.thumbDrawable != null) {
                            this.thumbDrawable.setState(ENABLED_STATE_SET);
                        }
                        if(this.valueChangedListener != null) {
                            this.valueChangedListener.onStopTracking(this);
                        }
                        handled = true;
                        // a release far out of bounds does not change the value
                        if (singlePointer && event.getY() >= 0 && event.getY() <= this.getHeight()) {
                            this.trackingValue = trackingValue;

                            if(this.valueChangedListener != null) {
                                // The listener's return decides whether the dragged value becomes
                                // the value; with no listener it always does.
                                if (this.valueChangedListener.onValueChanged(this, this.trackingValue, true)) {
                                    this.value = this.trackingValue;
                                }
                            } else {
                                this.value = this.trackingValue;
                            }
                        }
                    }

                    // Reset on every up, tracking or not, so draw falls back to value.
                    this.trackingValue = null;
                    this.tracking = false;
                    break;
                case -1:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:

                    // Cancel ends the drag without changing value; the thumb returns to it on the
                    // repaint that follows.
                    if (this.tracking) {
                        if (this.thumbDrawable != null) {
                            this.thumbDrawable.setState(ENABLED_STATE_SET);
                        }
                        if(this.valueChangedListener != null) {
                            this.valueChangedListener.onStopTracking(this);
                        }
                        handled = true;
                    }

                    this.trackingValue = null;
                    this.tracking = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.tracking) {
                        // Intermediate values go only to onTracking and into trackingValue, not
                        // value. Unchanged or out-of-bounds positions are not reported.
                        // trackingValue is non-null here because tracking is only set together
                        // with it.
                        if (singlePointer && trackingValue != this.trackingValue.intValue() && event.getY() >= 0 && event.getY() <= this.getHeight()) {
                            this.trackingValue = trackingValue;
                            if(this.valueChangedListener != null) {
                                this.valueChangedListener.onTracking(this, this.trackingValue);
                            }
                        }
                        handled = true;
                    }
                    break;
            }
            if (handled) {
                // Repaints after any handled event so the thumb follows the drag or returns.
                this.invalidate();
            }
            return handled;
        }
    }

    @Override
    public void setBackground(Drawable background) {
        // The background becomes the track, and its intrinsic size sets the minimum content size.
        this.trackDrawable = background;
        super.setBackground(background);
        if (this.trackDrawable != null) {

            this.minWidth = trackDrawable.getIntrinsicWidth();
            this.minHeight = trackDrawable.getIntrinsicHeight();
        } else {
            this.minWidth = 0;
            this.minHeight = 0;
        }

        this.updateMeasuredSize();
    }

    @Override
    public void setBackgroundResource(@DrawableRes int resId) {
        if (resId != 0) {
            // The tinted copy comes from the same resource, tinted with the primary colour, and is
            // drawn as progress when drawProgress is on.
            int progreesColor = this.getContext().getResources().getColor(R.color.colorPrimary);
            this.tintedDrawable = ImageUtil.GetTintedDrawable(this.getContext(), resId, progreesColor);
        } else {
            this.tintedDrawable = null;
        }

        // Resource 0 clears both the track and its tinted copy.
        this.setBackground(resId != 0 ? AppCompatResources.getDrawable(this.getContext(), resId) : null);
    }

    public void setDrawProgrees(boolean value) {
        this.drawProgress = value;
        this.invalidate();
    }

    public boolean getDrawProgrees() {
        return this.drawProgress;
    }

    public int getMaxValue() {
        return this.maxValue;
    }

    public void setMaxValue(int value) {
        // Rejects a maximum below the minimum; an equal one is allowed. A value above the new
        // maximum is pulled down through setValue, which notifies the listener with fromUser
        // false.
        if (value < this.minValue) {
            throw new RuntimeException("max value has to be greater or equal minimum.");
        }

        this.maxValue = value;
        if (this.getValue() > this.maxValue) {
            this.setValue(this.maxValue);
        }
    }

    public int getMinValue() {
        return this.minValue;
    }

    public void setMinValue(int value) {
        // To move to a range wholly above the current one, raise the maximum first. With 0 to 10,
        // setMinValue(20) throws, while setMaxValue(30) followed by setMinValue(20) works.
        if (value > this.maxValue) {
            throw new RuntimeException("min value has to be less or equal maximum.");
        }

        this.minValue = value;
        // A value below the new minimum is raised through setValue, with the same notification.
        if (this.getValue() < this.minValue) {
            this.setValue(this.minValue);
        }
    }

    public void setThumb(Drawable thumb) {
        this.thumbDrawable = thumb;
        if (this.thumbDrawable != null) {
            // The thumb size feeds the preferred size, the travel computed in onLayout and the
            // single-pointer check for drags.
            this.thumbWidth = thumb.getIntrinsicWidth();
            this.thumbHeight = thumb.getIntrinsicHeight();
        } else {
            this.thumbWidth = this.thumbHeight = 0;
        }

        this.updateMeasuredSize();
    }

    @Override
    public boolean isThumbShown() {
        return this.showThumb;
    }

    @Override
    public void setShowThumb(boolean value) {
        // Repaints only on an actual change.
        if (value != this.showThumb) {
            this.showThumb = value;
            this.invalidate();
        }

    }

    public boolean isTracking() {
        return this.tracking;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public void setOffsetX(int offset) {
        this.offsetX = offset;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    public void setOffsetY(int offset) {
        this.offsetY = offset;
        // offsetY is applied at every draw, so the repaint shows it; forceLayout also marks the
        // view for a fresh layout pass.
        forceLayout();
        this.invalidate();
    }

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        // Clamps to the range. The listener hears only of real changes, with fromUser false, and
        // its return value is not consulted here. The view repaints either way.
        value = Math.max(this.minValue, value);
        value = Math.min(this.maxValue, value);
        if (this.value != value) {
            this.value = value;
            if(this.valueChangedListener != null) {
                this.valueChangedListener.onValueChanged(this, value, false);
            }
        }
        this.invalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener value) {
        // Holds a single listener: a new one replaces the old, and null stops notifications.
        this.valueChangedListener = value;
    }
}
