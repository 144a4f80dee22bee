/*
 * Abstract slider widget that draws a background track and a draggable thumb, and maps the thumb's
 * pixel position to an integer between minValue and maxValue. Orientation comes from the abstract
 * doLayout and calcEstimatedTrackingValue, and the Horizontal and Vertical helpers here serve
 * either case. Layout computes pixelDistance, the pixels the thumb can travel, and the thumb's
 * cross-axis bounds. Drawing places the thumb along the main axis from the value, and touch
 * handling inverts that same mapping. realValue is the committed value, while trackingValue is set
 * only during a drag and takes part in drawing and getValue. A drag reports start, tracking and
 * stop to the listener, and on release onValueChanged can refuse the commit by returning false.
 */
package de.quadato.lupusec.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.BindingAdapter;

import de.quadato.common.types.ThumbView;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.R;

@SuppressWarnings("UnusedDeclaration")
public abstract class SliderView extends View implements ThumbView
{
	public SliderView(final Context context)
	{
		this(context, null);
	}

	public SliderView(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * The track and thumb drawables are fixed resources and do not depend on attrs; init stores
	 * them and sizes the view from their intrinsic sizes.
	 */
	public SliderView(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		final Drawable bg = AppCompatResources.getDrawable(context, R.drawable.timer_bg);
		final Drawable thumb = AppCompatResources.getDrawable(context, R.drawable.part_button);

		init(context, attrs, bg, thumb);
	}

	/**
	 * Called once per touch event in onTouchEvent, before the action is examined, so every action
	 * sees the same estimate; the helpers below clamp it to the range and return realValue for
	 * touches outside the thumb's cross-axis band.
	 */
	public abstract int calcEstimatedTrackingValue(MotionEvent event);

	/**
	 * Called from onLayout after the superclass; onLayoutHorizontal or onLayoutVertical fill in
	 * pixelDistance and the thumb's cross-axis bounds that drawing and touch estimation read.
	 */
	public abstract void doLayout(boolean changed, int left, int top, int right, int bottom);

	public int getBackHeight()
	{
		return backHeight;
	}

	public int getBackWidth()
	{
		return backWidth;
	}

	@Override
	public Drawable getBackground()
	{
		return background;
	}

	public Rect getBackgroundBounds()
	{
		return backgroundBounds;
	}

	public int getDesiredHeight()
	{
		return desiredHeight;
	}

	public int getDesiredWidth()
	{
		return desiredWidth;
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

	public float getPixelDistance()
	{
		return pixelDistance;
	}

	public int getRealValue()
	{
		return realValue;
	}

	public Drawable getThumb()
	{
		return thumb;
	}

	public Rect getThumbBounds()
	{
		return thumbBounds;
	}

	public int getThumbHeight()
	{
		return thumbHeight;
	}

	public int getThumbWidth()
	{
		return thumbWidth;
	}

	public Drawable getTintedBackground()
	{
		return tintedBackground;
	}

	public Integer getTrackingValue()
	{
		return trackingValue;
	}

	/**
	 * Hands trackingValue and realValue to MiscUtil.GetValueOrDefault, so during a drag this can
	 * differ from getRealValue.
	 */
	public int getValue()
	{
		return MiscUtil.GetValueOrDefault(trackingValue, realValue).intValue();
	}

	@Override
	public boolean isThumbShown()
	{
		return showThumb;
	}

	public boolean isTracking()
	{
		return tracking;
	}

	public void setBackHeight(final int backHeight)
	{
		this.backHeight = backHeight;
	}

	public void setBackWidth(final int backWidth)
	{
		this.backWidth = backWidth;
	}

	public void setBackgroundBounds(final Rect backgroundBounds)
	{
		this.backgroundBounds = backgroundBounds;
	}

	public void setDesiredHeight(final int desiredHeight)
	{
		this.desiredHeight = desiredHeight;
	}

	public void setDesiredWidth(final int desiredWidth)
	{
		this.desiredWidth = desiredWidth;
	}

	public void setOffsetX(final int offsetX)
	{
		this.offsetX = offsetX;
	}

	public void setOnValueChangedListener(final OnValueChangedListener onValueChangedListener)
	{
		this.onValueChangedListener = onValueChangedListener;
	}

	public void setPixelDistance(final float pixelDistance)
	{
		this.pixelDistance = pixelDistance;
	}

	public void setThumbBounds(final Rect thumbBounds)
	{
		this.thumbBounds = thumbBounds;
	}

	public void setThumbHeight(final int thumbHeight)
	{
		this.thumbHeight = thumbHeight;
	}

	public void setThumbWidth(final int thumbWidth)
	{
		this.thumbWidth = thumbWidth;
	}

	public void setTintedBackground(final Drawable tintedBackground)
	{
		this.tintedBackground = tintedBackground;
	}

	public void setTracking(final boolean tracking)
	{
		this.tracking = tracking;
	}

	public void setTrackingValue(final Integer trackingValue)
	{
		this.trackingValue = trackingValue;
	}

	/**
	 * Defaults give a 0..10 range; setMinValue and setMaxValue keep minValue <= maxValue, and the
	 * setValue methods clamp realValue into it.
	 */
	public int minValue = 0, maxValue = 10, realValue = 0, backHeight, backWidth;

	public Drawable background;

	public Drawable thumb;

	public Drawable tintedBackground;

	/**
	 * Pixels the thumb's leading edge can travel from one end of the range to the other; 0 until a
	 * layout with a non-zero size, which disables drawing the thumb.
	 */
	public float pixelDistance;

	public Rect backgroundBounds;

	/**
	 * Shared by layout, which sets the cross-axis edges, and drawing, which sets the main-axis
	 * edges from the value; touch estimation reads the cross-axis edges.
	 */
	public Rect thumbBounds;

	public int thumbWidth, thumbHeight, offsetX, offsetY;

	public int desiredWidth, desiredHeight;

	public boolean tracking, showThumb = true;

	/**
	 * Non-null only between a down event and the end of the drag; it is an Integer so null can
	 * mean not tracking.
	 */
	public Integer trackingValue;

	public OnValueChangedListener onValueChangedListener;

	/**
	 * Desired size is the larger of the background's intrinsic size and the minimum size, widened
	 * to fit thumb plus padding when a thumb exists; a layout is requested only when either
	 * dimension actually changed.
	 */
	public final void updateDesiredSize()
	{
		final int oldWidth = desiredWidth;
		final int oldHeight = desiredHeight;

		desiredWidth = Math.max(backWidth, getMinimumWidth());
		if (thumbWidth > 0)
			desiredWidth = Math.max(thumbWidth + getPaddingLeft() + getPaddingRight(), desiredWidth);

		desiredHeight = Math.max(backHeight, getMinimumHeight());
		if (thumbHeight > 0)
			desiredHeight = Math.max(thumbHeight + getPaddingTop() + getPaddingBottom(), desiredHeight);

		if (oldWidth != desiredWidth || oldHeight != desiredHeight)
			requestLayout();
	}

	/**
	 * Pushes the view's drawable state, such as pressed, into a stateful drawable and redraws only
	 * when setState reports a visible change.
	 */
	public final void applyDrawableState(final Drawable dr)
	{
		if (dr == null)
			return;

		if (dr.isStateful())
		{
			if (dr.setState(getDrawableState()))
				invalidateDrawable(dr);
		}
	}

	/**
	 * Touches more than an eighth of a thumb width above or below the thumb keep the committed
	 * value.
	 */
	public int calcEstimatedTrackingValueHorizontal(final MotionEvent event)
	{
		// if event is near the thumb
		// (for all coordinates to be used by the user)

		final float tolerance = thumbWidth * 0.125f;
		if ((event.getY() < thumbBounds.top - tolerance) || (event.getY() > thumbBounds.bottom + tolerance))
			return realValue;

		// Example: paddingLeft 10, thumbWidth 40, pixelDistance 200, range 0..10; a touch at X 130
		// gives x = 100 and value round(10 / 200 * 100) = 5, and a touch at X 5 gives round(-1.25)
		// = -1, clamped to 0.
		final float x = event.getX() - getPaddingLeft() - thumbWidth / 2.0f;
		final int trackingValue = Math.min(maxValue, Math.max(minValue, Math.round(getValueDistance() / pixelDistance * x)
																				+ minValue));
		return trackingValue;
	}

	public int calcEstimatedTrackingValueVertical(final MotionEvent event)
	{
		// if event is near the thumb
		// (for all coordinates to be used by the user)

		final float tolerance = thumbHeight * 0.125f;
		if ((event.getX() < thumbBounds.left - tolerance) || (event.getX() > thumbBounds.right + tolerance))
			return realValue;

		// Measured up from the bottom, so the top end is maxValue. Example: height 260,
		// paddingBottom 10, thumbHeight 40, pixelDistance 200, range 0..10; a touch at Y 130 gives
		// y = 100 and value 5.
		final float y = getHeight() - event.getY() - getPaddingBottom() - thumbHeight / 2.0f;
		final int trackingValue = Math.min(maxValue, Math.max(minValue, Math.round(getValueDistance() / pixelDistance * y)
																				+ minValue));

		return trackingValue;
	}

	public void dispatchOnTracking(final int value)
	{
		if (onValueChangedListener != null)
			onValueChangedListener.onTracking(this, value);
	}

	public void drawBackgroundHorizontal(final Canvas canvas)
	{
		final int h = getHeight();
		final int w = getWidth();

		if (background != null && (h > 0) && (w > 0))
		{
			// The track is inset by a quarter thumb width at each end and centred vertically; for
			// height 60 and intrinsic height 20 it spans y 20 to 40.
			final int bl = thumbWidth / 4;
			final int bt = (h - background.getIntrinsicHeight()) / 2;
			background.setBounds(bl, bt, w - bl, h - bt);
			background.draw(canvas);
		}
	}

	public void drawBackgroundVertical(final Canvas canvas)
	{
		final int h = getHeight();
		final int w = getWidth();

		if (background != null && (h > 0) && (w > 0))
		{
			// Centred horizontally at its intrinsic width and inset by a quarter thumb width at
			// top and bottom; the tinted overlay is drawn afterwards so it lies over the track.
			final int bl = (w - background.getIntrinsicWidth()) / 2;
			final int bt = thumbWidth / 4;
			background.setBounds(bl, bt, w - bl, h - bt);
			background.draw(canvas);
			drawTintedBackgroundVertical(canvas);
		}
	}

	public void drawThumbHorizontal(final Canvas canvas)
	{
		if (showThumb && thumb != null && pixelDistance > 0)
		{
			// Example: paddingLeft 10, pixelDistance 200, range 0..10, value 5 gives left 10 + 100
			// + offsetX = 110 + offsetX.
			thumbBounds.left = Math.round(getPaddingLeft() + pixelDistance / getValueDistance() * getCurrentValue()) + offsetX;
			thumbBounds.right = thumbBounds.left + thumbWidth;

			thumb.setBounds(thumbBounds);
			thumb.draw(canvas);
		}
	}

	public void drawThumbVertical(final Canvas canvas)
	{
		if (showThumb && thumb != null && pixelDistance > 0)
		{
			// The distance is measured from the top towards the minimum, so maxValue puts the
			// thumb at paddingTop + offsetY and minValue puts it pixelDistance lower.
			thumbBounds.top = getPaddingTop() + Math.round(pixelDistance / getValueDistance() * (getValueDistance() - getCurrentValue())) + offsetY;
			thumbBounds.bottom = thumbBounds.top + thumbHeight;

			thumb.setBounds(thumbBounds);
			thumb.draw(canvas);
		}
	}

	/**
	 * Reads background's bounds without a null check; drawBackgroundVertical calls it only after
	 * setting those bounds on a non-null background.
	 */
	public void drawTintedBackgroundVertical(final Canvas canvas)
	{
		if (tintedBackground != null && pixelDistance > 0)
		{
			final int w = thumbWidth / 4;

			final int bl = 0;
			canvas.save();
			// Clips from the thumb's current position, offset by the same quarter-thumb-width
			// inset as the track, down to the bottom, so only the part of the track below the
			// value shows the tinted drawable.
			canvas.clipRect(bl, w + Math.round(pixelDistance / getValueDistance() * (getValueDistance() - getCurrentValue())), this.getWidth(),
							this.getHeight());
			tintedBackground.setBounds(background.getBounds());
			tintedBackground.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Keeps the thumb's appearance in step with setPressed calls from onTouchEvent.
	 */
	@Override
	public void drawableStateChanged()
	{
		super.drawableStateChanged();
		applyDrawableState(thumb);
		invalidate();
	}

	/**
	 * The bounds rectangles must exist before setBackground and setThumb run, because every
	 * layout, draw and touch path writes or reads them.
	 */
	public void init(final Context context, final AttributeSet attrs, final Drawable background,
			final Drawable thumb)
	{
		thumbBounds = new Rect();
		backgroundBounds = new Rect();

		this.setWillNotDraw(false);

		setBackground(background);
		setThumb(thumb);
	}

	@Override
	public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		doLayout(changed, left, top, right, bottom);
	}

	public void onLayoutHorizontal(final boolean changed, final int left, final int top, final int right, final int bottom)
	{
		if (changed)
		{
			// Example: width 260, thumbWidth 40, paddings 10 each gives 260 - 40 - 20 = 200 pixels
			// of travel; a zero-sized view gets 0.
			pixelDistance = this.getWidth() != 0 && this.getHeight() != 0 ? (right - left - thumbWidth) - getPaddingLeft() - getPaddingRight()
																			: 0;

			final int bh = bottom - top;
			if ((pixelDistance > 0) && (bh > 0))
			{
				// When padding leaves no height, drawing is switched off, and it is switched on
				// again by a later layout with room.
				int h = bh - this.getPaddingBottom() - this.getPaddingTop();
				h = Math.max(h, 0);
				if (h > 0)
				{
					setWillNotDraw(false);

					// Centres the thumb in the padded height, never above top padding plus
					// offsetY. The bottom lies one thumb height below the top.
					thumbBounds.top = h > 0 ? Math.max(this.getPaddingTop() + offsetY, this.getPaddingTop() + offsetY + (h - thumbHeight) / 2)
											: 0;
					thumbBounds.bottom = thumbBounds.top + thumbHeight;
				}
				else
					setWillNotDraw(true);
			}

		}
	}

	public void onLayoutVertical(final boolean changed, final int left, final int top, final int right, final int bottom)
	{
		if (changed)
		{
			// Same as the horizontal case along the height: bounds height minus thumb height minus
			// top and bottom padding, or 0 for a zero-sized view.
			pixelDistance = this.getWidth() != 0 && this.getHeight() != 0 ? (bottom - top - thumbHeight) - getPaddingTop()
																								- getPaddingBottom() : 0;

			final int bw = right - left;
			if ((pixelDistance > 0) && (bw > 0))
			{
				int w = bw - this.getPaddingLeft() - this.getPaddingRight();
				w = Math.max(w, 0);
				if (w > 0)
				{
					setWillNotDraw(false);

					// Centres the thumb in the padded width, never left of left padding plus
					// offsetX.
					thumbBounds.left = w > 0 ? Math.max(this.getPaddingLeft() + offsetX, this.getPaddingLeft() + offsetX + (w - thumbWidth) / 2)
												: 0;
					thumbBounds.right = thumbBounds.left + thumbWidth;
				}
				else
					setWillNotDraw(true);
			}
		}
	}

	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		// The superclass result is replaced below; EXACTLY uses the given size, AT_MOST caps the
		// desired size, and UNSPECIFIED uses the desired size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		final int measuredWidth;
		switch (widthMode)
		{
			case MeasureSpec.EXACTLY:
				measuredWidth = widthSize;
				break;

			case MeasureSpec.AT_MOST:
				measuredWidth = Math.min(desiredWidth, widthSize);
				break;

			case MeasureSpec.UNSPECIFIED:
			default:
				measuredWidth = desiredWidth;
		}

		final int measuredHeight;
		switch (heightMode)
		{
			case MeasureSpec.EXACTLY:
				measuredHeight = heightSize;
				break;

			case MeasureSpec.AT_MOST:
				measuredHeight = Math.min(desiredHeight, heightSize);
				break;

			case MeasureSpec.UNSPECIFIED:
			default:
				measuredHeight = desiredHeight;
		}

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		if (isEnabled())
		{
			final boolean singleTouch = event.getPointerCount() == 1;

			// With several pointers, or no thumb to drag, any drag in progress is abandoned
			// without committing and the event is left unhandled.
			if (!singleTouch || thumbWidth <= 0)
			{
				if (tracking && onValueChangedListener != null)
					onValueChangedListener.onStopTracking(this);

				trackingValue = null;
				tracking = false;
				invalidate();
				return false;
			}
			else
			{
				final int action = event.getAction();

				boolean handled = true;

				final int estimatedTrackingValue = calcEstimatedTrackingValue(event);
				switch (action)
				{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:

						// A second down while already tracking is not handled, so the first drag
						// keeps its value.
						if (!tracking)
						{
							setPressed(true);
							tracking = true;
							trackingValue = estimatedTrackingValue;
							if (onValueChangedListener != null)
							{
								onValueChangedListener.onStartTracking(this);
								onValueChangedListener.onTracking(this, trackingValue);
							}
						}
						else
							handled = false;

						break;

					case MotionEvent.ACTION_MOVE:

						// While the finger stays within the view's height the estimate is followed
						// and reported only when it changes; leaving that band reverts the
						// displayed value to realValue and clears the pressed state.
						if (tracking)
							if (event.getY() >= 0 && event.getY() <= this.getHeight())
							{
								setPressed(true);
								if (estimatedTrackingValue != trackingValue)
								{
									trackingValue = estimatedTrackingValue;
									dispatchOnTracking(trackingValue);
								}
							}
							else
							{
								if (trackingValue != realValue)
								{
									setPressed(false);
									trackingValue = realValue;
									dispatchOnTracking(trackingValue);
								}
							}
						else
							handled = false;

						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						// Releasing within the view's height commits the estimate; releasing
						// outside ends the drag without changing realValue.
						if (trackingValue != null)
						{
							if (onValueChangedListener != null)
								onValueChangedListener.onStopTracking(this);
							if (tracking && event.getY() >= 0 && event.getY() <= this.getHeight())
							{
								trackingValue = estimatedTrackingValue;

								if (onValueChangedListener != null)
								{
									// The listener decides whether the value is kept: with a
									// listener realValue changes only if onValueChanged returns
									// true, and without one it always changes.
									if (onValueChangedListener.onValueChanged(this, trackingValue, true))
										realValue = trackingValue;
								}
								else
									realValue = trackingValue;
							}
							else
								handled = false;

							setPressed(false);
							tracking = false;
							trackingValue = null;
						}
						else
							handled = false;

						break;

					// These actions end any drag without committing, and notify the listener only
					// if a drag was active.
					case -1:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						if (tracking && onValueChangedListener != null)
							onValueChangedListener.onStopTracking(this);
						setPressed(false);
						trackingValue = null;
						tracking = false;
						handled = false;
						break;

					default:
						handled = false;
						break;
				}
				invalidate();

				return handled;
			}
		}
		else
			return super.onTouchEvent(event);
	}

	/**
	 * Overridden so the track drawable is kept in a field and drives the desired size;
	 * getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a size, and the
	 * maximum with the minimum size in updateDesiredSize absorbs that.
	 */
	@Override
	public void setBackground(final Drawable background)
	{
		this.background = background;
		super.setBackground(background);
		if (this.background != null)
		{
			backWidth = this.background.getIntrinsicWidth();
			backHeight = this.background.getIntrinsicHeight();
		}
		else
		{
			backHeight = 0;
			backWidth = 0;
		}
		updateDesiredSize();
	}

	public void setMaxValue(final int maxValue)
	{
		if (maxValue < minValue)
			throw new RuntimeException("max value has to be greater or equal minimum.");

		this.maxValue = maxValue;
		// Re-clamps the current value through setValue, so a listener is told; for example value 8
		// with a new maximum 5 becomes 5.
		if (getValue() > this.maxValue)
			setValue(this.maxValue);
	}

	public void setMinValue(final int minValue)
	{
		if (minValue > maxValue)
			throw new RuntimeException("min value has to be less or equal maximum.");

		this.minValue = minValue;
		if (getValue() < this.minValue)
			setValue(this.minValue);
	}

	public void setOffsetY(final int offsetY)
	{
		// The horizontal layout sets thumbBounds.top only when the bounds change, so the thumb is
		// shifted here by the change. The vertical draw reads offsetY itself.
		if (thumbBounds != null)
			thumbBounds.offset(0, offsetY - this.offsetY);
		this.offsetY = offsetY;
		// Marks the view for layout on the next layout pass and redraws from any thread.
		forceLayout();
		postInvalidate();
	}

	@Override
	public void setShowThumb(final boolean showThumb)
	{
		this.showThumb = showThumb;
		this.postInvalidate();
	}

	public void setThumb(final Drawable thumb)
	{
		this.thumb = thumb;
		if (thumb != null)
		{
			thumbWidth = this.thumb.getIntrinsicWidth();
			thumbHeight = this.thumb.getIntrinsicHeight();
		}
		else
		{
			thumbWidth = 0;
			thumbHeight = 0;
		}
		updateDesiredSize();
	}

	/**
	 * Clamps into the range and notifies onValueChanged with false only when realValue actually
	 * changes; the listener's return value is ignored here, unlike on touch release.
	 */
	public void setValue(final int value)
	{
		final int newValue = Math.min(maxValue, Math.max(minValue, value));

		if (realValue != newValue)
		{
			realValue = newValue;
			if (onValueChangedListener != null)
				onValueChangedListener.onValueChanged(this, newValue, false);
		}

		postInvalidate();
	}

	/**
	 * Same clamping as setValue but never calls the listener.
	 */
	public void setValueSilently(final int value)
	{
		final int newValue = Math.min(maxValue, Math.max(minValue, value));

		if (realValue != newValue)
			realValue = newValue;

		postInvalidate();
	}

	/**
	 * Position relative to the range start; for example value 7 with minValue 2 gives 5, which the
	 * draw methods scale by pixelDistance.
	 */
	private int getCurrentValue()
	{
		return MiscUtil.GetValueOrDefault(trackingValue, realValue).intValue() - minValue;
	}

	/**
	 * Returned as float so the pixel-per-value ratios in the draw and estimate methods use float
	 * division.
	 */
	private float getValueDistance()
	{
		return maxValue - minValue;
	}

	/**
	 * Receives a drag as onStartTracking, one or more onTracking calls and onStopTracking.
	 */
	public interface OnValueChangedListener
	{
		void onStartTracking(SliderView slider);

		void onStopTracking(SliderView slider);

		void onTracking(SliderView slider, int value);

		/**
		 * Called with true from a touch release, where returning false keeps the old realValue,
		 * and with false from setValue, where the result is ignored.
		 */
		boolean onValueChanged(SliderView slider, int value, boolean loose);
	}

	/**
	 * Data binding entry point for the showThumb attribute; a null view is ignored.
	 */
	@BindingAdapter("showThumb")
	public static void SetShowThumb(final SliderView view, final boolean value)
	{
		if (view != null)
			view.setShowThumb(value);
	}
}
