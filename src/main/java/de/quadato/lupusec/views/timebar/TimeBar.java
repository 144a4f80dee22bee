/*
 * A horizontal slider view that picks an integer between minValue and maxValue by dragging a thumb
 * across a track, drawing a sliced background with a tinted fill up to the current value. setThumb
 * and setBackground record drawable sizes and call updateSize. onMeasure sizes the view from those
 * sizes, and onLayout derives thumbRect and trackWidth, which both draw and onTouchEvent use to
 * map values to x positions. While a drag runs, trackingValue overrides value for drawing, and the
 * value is only committed on ACTION_UP inside the view's height, when the listener accepts it.
 * Data binding adapters set the value and report changes back through the InverseBindingListener.
 */
package de.quadato.lupusec.views.timebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

import de.quadato.common.types.ThumbView;
import de.quadato.common.util.ImageUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.R;

public class TimeBar extends View implements ThumbView {

	public static final String TAG = TimeBar.class.getSimpleName();

	public OnValueChangedListener valueChangedListener;

	/**
	 * tracking is true from an accepted ACTION_DOWN until up, cancel or a multi-pointer event;
	 * trackingValue is non-null only during that span, and draw prefers it over value.
	 */
	public boolean tracking;
	public Integer trackingValue;

	/**
	 * The attributes read in loadStyledAttributes override these defaults, and the value attribute
	 * is not clamped to the range there.
	 */
	public int minValue = 0, maxValue = 10, value = 0;

	/**
	 * offsetX only shifts the thumb horizontally at draw time; offsetY is applied in onLayout and
	 * only when the thumb fits the track height.
	 */
	public int offsetX, offsetY;

	public InverseBindingListener inverseBindingListener;

	public interface OnValueChangedListener {
		void onStartTracking(@NonNull TimeBar seekBar);

		void onTracking(@NonNull TimeBar seekBar, final int value);

		/**
		 * Returning true on a touch release makes the view store the dragged value; the result is
		 * ignored for programmatic changes made through setValue.
		 */
		boolean onValueChanged(@NonNull TimeBar seekBar, final int value, final boolean userInteraction);

		void onStopTracking(@NonNull TimeBar seekBar);
	}

	public boolean showThumb = true;

	public Drawable thumb;
	public int thumbWidth, thumbHeight;
	public Rect thumbDrawBounds;

	public Drawable backgroundDrawable, tintedBackground;
	public int backgroundWidth, backgroundHeight;
	/**
	 * Pixels the thumb's left edge can travel: view width minus thumb width minus horizontal
	 * padding, computed in onLayout and 0 before that.
	 */
	public float trackWidth;

	/**
	 * Preferred size from updateSize, used by onMeasure in AT_MOST and UNSPECIFIED modes.
	 */
	public int measuredWidth, measuredHeight;

	/**
	 * Reused in draw and onLayout so drawing allocates no rectangles.
	 */
	public Rect thumbRect;
	public Rect clipRect;

	public TimeBar(Context context) {
		this(context, null);
	}

	public TimeBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * initViews must come first because setting the background and thumb fills the size fields;
	 * the attribute values are then read over the defaults.
	 */
	public TimeBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context, attrs);
		loadStyledAttributes(context, attrs, defStyleAttr);

	}

	/**
	 * Two-way binding reads the value back through this when the valueAttrChanged listener fires.
	 */
	@InverseBindingAdapter(attribute = "value", event = "valueAttrChanged")
	public static int GetValue(TimeBar view) {
		if (view == null) {
			throw new IllegalArgumentException("value is null");
		}
		return view.getValue();
	}


	/**
	 * Equal values are skipped so the inverse listener's round trip doesn't loop; other values go
	 * through setValue, which clamps them and notifies valueChangedListener.
	 */
	@BindingAdapter("value")
	public static void SetValue(TimeBar view, int value) {
		if (view != null && view.getValue() != value) {
			view.setValue(value);
		}
	}

	@BindingAdapter("valueAttrChanged")
	public static void SetValue(TimeBar view, @Nullable InverseBindingListener inverseBindingListener) {
		if (view != null) {
			view.setValueInverseBindingListener(inverseBindingListener);
		}
	}

	private void setValueInverseBindingListener(@Nullable InverseBindingListener inverseBindingListener) {
		this.inverseBindingListener = inverseBindingListener;
	}

	/**
	 * Bypasses clamping and the onValueChanged callback, but the inverse binding listener still
	 * fires because the value differs.
	 */
	@BindingAdapter("valueSilently")
	public static void SetValueSilently(TimeBar view, int value) {
		if (view != null && view.getValue() != value) {
			view.setValueInternal(value, false, false);
		}
	}

	/**
	 * Each dimension is the largest of the background size, the view minimum and the thumb plus
	 * padding. For example, a 200 px background, a 40 px thumb and 8 px padding on each side give
	 * 200. A layout pass is requested only when the result changes.
	 */
	public final void updateSize() {
		int oldWidth = measuredWidth;
		int oldHeight = measuredHeight;

		measuredWidth = Math.max(backgroundWidth, getMinimumWidth());

		if (thumbWidth > 0) {
			measuredWidth = Math.max(
					thumbWidth + getPaddingLeft() + getPaddingRight(),
					measuredWidth
			);
		}

		measuredHeight = Math.max(backgroundHeight, getMinimumHeight());

		if (thumbHeight > 0) {

			measuredHeight = Math.max(
					thumbHeight + getPaddingTop() + getPaddingBottom(),
					measuredHeight
			);
		}

		if (oldWidth != measuredWidth || oldHeight != measuredHeight) {
			requestLayout();
		}
	}

	public final void initViews(Context context, AttributeSet attrs) {

		thumbRect = new Rect();
		thumbDrawBounds = new Rect();
		clipRect = new Rect();

		setWillNotDraw(false);

		// The overridden setBackgroundResource also builds the tinted copy used for the filled
		// part of the track.
		setBackgroundResource(R.drawable.timer_bg);
		setThumb(AppCompatResources.getDrawable(context, R.drawable.button));

		if (isInEditMode()) value = 5;

	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return super.dispatchGenericMotionEvent(event);
	}

	/**
	 * Pushes the view's state, such as pressed during a drag, into a stateful drawable, and
	 * redraws only if the drawable reported a visual change.
	 */
	public final void updateDrawableState(@Nullable Drawable drawable) {
		if (drawable != null && drawable.isStateful()) {
			if (drawable.setState(getDrawableState())) {
				invalidateDrawable(drawable);
			}
		}
	}

	public final void loadStyledAttributes(Context context, AttributeSet attrs, int defStyleAttr) {

		// A failure leaves the defaults, and the array is recycled either way.
		final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TimeBar);
		try {
			minValue = attributes.getInt(R.styleable.TimeBar_min, minValue);
			maxValue = attributes.getInt(R.styleable.TimeBar_max, maxValue);
			value = attributes.getInt(R.styleable.TimeBar_value, 0);

		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			attributes.recycle();
		}
	}

	/**
	 * super.draw is not called, so the framework never paints the background itself; it appears
	 * only through the three slices drawn here. The left and right caps are clipped to a width
	 * equal to the background's intrinsic height, and the middle is stretched between them, all
	 * inset by a quarter of the thumb width.
	 */
	@Override
	@SuppressLint("MissingSuperCall")
	public void draw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();

		if (h > 0 &&
				w > 0 &&
				thumb != null &&
				trackWidth > 0) {

			//calculate shift
			float maxValue = TimeBar.this.maxValue - minValue;
			int valueToDraw = MiscUtil.GetValueOrDefault(
					trackingValue,
					value
			) - minValue;

			if (backgroundDrawable != null) {

				// Top offset that centres the background's intrinsic height vertically.
				final int backgroundCenterY = (getHeight() - backgroundDrawable.getIntrinsicHeight()) / 2;
				// -----------------------  draw left part
				int backgroundPart = thumbWidth / 4;

				canvas.save();
				clipRect.set(
						backgroundPart,
						0,
						backgroundPart + backgroundDrawable.getIntrinsicHeight(),
						h
				);
				canvas.clipRect(clipRect);
				backgroundDrawable.setBounds(
						backgroundPart,
						backgroundCenterY,
						backgroundPart + backgroundDrawable.getIntrinsicWidth(),
						backgroundCenterY + backgroundDrawable.getIntrinsicHeight()
				);
				backgroundDrawable.draw(canvas);
				canvas.restore();
				// ----------------------- draw right part
				canvas.save();

				backgroundDrawable.setBounds(
						w - backgroundPart - backgroundDrawable.getIntrinsicWidth(),
						backgroundCenterY,
						w - backgroundPart,
						backgroundCenterY + backgroundDrawable.getIntrinsicHeight()
				);

				clipRect.set(
						w - backgroundPart - backgroundDrawable.getIntrinsicHeight(),
						0,
						w - backgroundPart,
						h
				);
				canvas.clipRect(clipRect);

				backgroundDrawable.draw(canvas);
				canvas.restore();
				// ----------------------- draw middle part
				canvas.save();
				clipRect.set(
						backgroundPart + backgroundDrawable.getIntrinsicHeight(),
						0,
						w - backgroundPart - backgroundDrawable.getIntrinsicHeight(),
						h
				);
				canvas.clipRect(clipRect);

				backgroundDrawable.setBounds(
						backgroundPart,
						backgroundCenterY,
						w - backgroundPart,
						h - backgroundCenterY
				);

				backgroundDrawable.draw(canvas);
				canvas.restore();

				// The tinted copy repaints the left cap, then the middle clipped to end at the
				// value's x position. For example, with w 300, an inset of 10, trackWidth 240, a
				// span of 10 and a value of 5, the right clip edge is 300 - 10 - round(24 * 5) =
				// 170.
				if (tintedBackground != null && showThumb) {
					canvas.save();
					clipRect.set(
							backgroundPart,
							0,
							backgroundPart + backgroundDrawable.getIntrinsicHeight(),
							h
					);
					canvas.clipRect(clipRect);

					tintedBackground.setBounds(
							backgroundPart,
							backgroundCenterY,
							backgroundPart + backgroundDrawable.getIntrinsicWidth(),
							backgroundCenterY + backgroundDrawable.getIntrinsicHeight()
					);

					tintedBackground.draw(canvas);

					canvas.restore();
					canvas.save();

					canvas.clipRect(
							backgroundPart + backgroundDrawable.getIntrinsicHeight(),
							0,
							w - backgroundPart - Math.round(
									trackWidth / maxValue * (maxValue - valueToDraw)
							),
							h
					);

					tintedBackground.setBounds(
							0,
							backgroundCenterY,
							w,
							backgroundCenterY + backgroundDrawable.getIntrinsicHeight()
					);

					tintedBackground.draw(canvas);
					canvas.restore();
				}
			}

			// The thumb's x is paddingLeft + trackWidth * valueToDraw / span + offsetX. For
			// example, 8 + 240 * 5 / 10 = 128 before offsetX.
			if (showThumb) {
				thumbDrawBounds.set(thumbRect);
				thumbDrawBounds.offset(
						Math.round(getPaddingLeft() + trackWidth / maxValue * valueToDraw) + offsetX,
						0
				);
				thumb.setBounds(thumbDrawBounds);
				thumb.draw(canvas);
			}
		}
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

	public int getValue() {
		return value;
	}

	@Override
	public boolean isThumbShown() {
		return showThumb;
	}

	public boolean isTracking() {
		return tracking;
	}

	/**
	 * The value is stored without clamping. The inverse listener fires only on a real change,
	 * while force notifies valueChangedListener even when the value is unchanged, and here that
	 * listener always receives false for userInteraction.
	 */
	public final void setValueInternal(int value, boolean force, boolean userInteraction) {
		boolean needUpdate = this.value != value;

		this.value = value;

		if (needUpdate) {
			if (inverseBindingListener != null) {
				inverseBindingListener.onChange();
			}
		}

		if (force) {
			if (valueChangedListener != null) {
				valueChangedListener.onValueChanged(TimeBar.this, value, false);
			}
		}
	}

	/**
	 * Keeps the thumb's drawable state in step with the view, for example showing it pressed while
	 * tracking.
	 */
	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();

		updateDrawableState(thumb);

		invalidate();
	}

	/**
	 * The thumb and track geometry is recomputed only when changed is true; setOffsetY calls this
	 * directly with true to apply a new vertical offset.
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (changed) {

			float trackWidth = 0;
			int trackHeight = 0;

			if (bottom - top > 0) {

				trackHeight = Math.max(bottom - top - getPaddingBottom() - getPaddingTop(), 0);

				if (trackHeight > 0) {
					setWillNotDraw(false);

					// A thumb taller than the usable height is scaled to fill it, keeping its
					// aspect ratio. For example, a 40x60 thumb in a 30 px track becomes 20 px
					// wide.
					if (thumbHeight > trackHeight) {

						float aspectRatio = (float) thumbWidth / (float) thumbHeight;

						thumbRect.top = getPaddingTop();
						thumbRect.bottom = getPaddingTop() + trackHeight;

						thumbRect.left = 0;
						thumbRect.right = Math.round(thumbRect.height() * aspectRatio);

					} else {
						thumbRect.left = 0;
						thumbRect.right = thumbWidth;

						// The thumb is centred vertically and shifted by offsetY; because
						// thumbHeight is at most trackHeight here, the second argument to max is
						// never the smaller one.
						thumbRect.top = Math.max(getPaddingTop() + offsetY, getPaddingTop() + offsetY + (trackHeight - thumbHeight) / 2);
						thumbRect.bottom = thumbRect.top + thumbHeight;

					}

				} else {
					setWillNotDraw(true);
				}

				if (getWidth() != 0 && getHeight() != 0) {
					// For example, a 300 px width, a 40 px thumb and 8 px padding on each side
					// leave 244 px of travel.
					trackWidth = right - left - thumbRect.width() - (getPaddingLeft() + getPaddingRight());
				}

				this.trackWidth = trackWidth;
			}

			// Drawing is switched off whenever either the track width or the track height is not
			// positive.
			setWillNotDraw(this.trackWidth <= 0 || trackHeight <= 0);
		}
	}


	/**
	 * EXACTLY takes the parent's size, AT_MOST caps the size from updateSize at the parent's
	 * limit, and UNSPECIFIED uses that size outright, replacing whatever super.onMeasure set.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthSize;
		int heightSize;

		int w;
		int h;

		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		if (widthMode == MeasureSpec.EXACTLY) {
			widthSize = widthSpecSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			w = measuredWidth;
			widthSize = Math.min(w, widthSpecSize);
		} else {
			widthSize = measuredWidth;
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			heightSize = heightSpecSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			h = measuredHeight;
			heightSize = Math.min(h, heightSpecSize);
		} else {
			heightSize = measuredHeight;
		}

		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(@NonNull final MotionEvent event) {
		if (isEnabled()) {

			// A second pointer, or having no thumb, ends any running drag with onStopTracking and
			// refuses the event.
			if (event.getPointerCount() != 1 || thumbWidth <= 0) {
				if (tracking) {
					setPressed(false);
					if (valueChangedListener != null) {
						valueChangedListener.onStopTracking(TimeBar.this);
					}
				}

				tracking = false;
				trackingValue = null;
				invalidate();

				return false;
			}

			int action = event.getAction();

			// x is measured from the thumb's centre at minValue. For example, with min 0, max 10,
			// trackWidth 240, 8 px padding and a 40 px thumb, a touch at 148 gives x = 120 and a
			// value of round(10 / 240 * 120) = 5, which is then clamped to the range.
			float x = event.getX() - getPaddingLeft() - thumbWidth / 2f;

			final int trackingValue = Math.min(
					maxValue,
					Math.max(
							minValue,
							Math.round(
									(maxValue - minValue) / trackWidth * x
							) + minValue
					)
			);

			new StringBuilder()
					.append("X: ")
					.append((int) x)
					.append(", TrackingValue: ")
					.append(trackingValue);

			switch (action) {
				// Returning true claims the gesture, so the following MOVE and UP events reach
				// this view; a second DOWN while tracking is ignored.
				case MotionEvent.ACTION_DOWN: {
					if (!tracking) {
						setPressed(true);
						tracking = true;
						this.trackingValue = trackingValue;
						if (valueChangedListener != null) {
							valueChangedListener.onStartTracking(TimeBar.this);
						}
						invalidate();
						return true;
					}

					invalidate();
					return false;
				}
				case MotionEvent.ACTION_MOVE: {

					if (tracking) {
						// Moves above or below the view leave the preview value frozen, and
						// onTracking fires only when the mapped value actually changes.
						if (trackingValue != this.trackingValue && event.getY() >= 0 && event.getY() <= getHeight()) {
							this.trackingValue = trackingValue;
							if (valueChangedListener != null) {
								valueChangedListener.onTracking(TimeBar.this, trackingValue);
							}
						}
						invalidate();
						return true;
					}

					invalidate();
					return false;
				}
				case MotionEvent.ACTION_UP: {
					// onStopTracking always comes before the commit. With a listener, the value is
					// stored only if onValueChanged returns true; with none, setValueInternal
					// stores it without forcing a callback.
					boolean handled = tracking;

					if (tracking) {
						setPressed(false);

						if (valueChangedListener != null) {
							valueChangedListener.onStopTracking(TimeBar.this);
						}

						// only commit the value when released inside the view
						if (event.getY() >= 0 && event.getY() <= getHeight()) {
							this.trackingValue = trackingValue;

							if (valueChangedListener != null) {
								if (valueChangedListener.onValueChanged(
										TimeBar.this,
										this.trackingValue,
										true
								)) {
									TimeBar.this.value = this.trackingValue;
									if (inverseBindingListener != null) {
										inverseBindingListener.onChange();
									}
								}
							} else {
								setValueInternal(this.trackingValue, false, true);
							}

						}
					}

					tracking = false;
					this.trackingValue = null;
					invalidate();

					return handled;
				}
				// An action code of -1 is handled like a cancel: the drag ends without committing
				// anything.
				case -1:
				case MotionEvent.ACTION_CANCEL: {
					if (tracking) {
						setPressed(false);

						if (valueChangedListener != null) {
							valueChangedListener.onStopTracking(TimeBar.this);
						}

					}

					this.trackingValue = null;
					tracking = false;

					invalidate();

					return false;
				}
				default: {
					invalidate();
					return false;
				}
			}
		} else {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Throws when the new maximum is below the minimum; a current value above the new maximum is
	 * pulled down through setValue, which notifies the listener.
	 */
	public void setMaxValue(int maxValue) {

		if (maxValue >= minValue) this.maxValue = maxValue;
		else
			throw new RuntimeException("max value has to be greater or equal minimum.");

		if (getValue() > this.maxValue)
			setValue(TimeBar.this.maxValue);
	}

	/**
	 * Mirrors setMaxValue for the lower bound, raising the current value when it falls below the
	 * new minimum.
	 */
	public void setMinValue(int minValue) {

		if (minValue <= maxValue) this.minValue = minValue;
		else
			throw new RuntimeException("min value has to be less or equal maximum.");

		if (getValue() < this.minValue)
			setValue(this.minValue);
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	/**
	 * The vertical offset is built into thumbRect, so layout is re-run here rather than waiting
	 * for a real layout change.
	 */
	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;

		onLayout(true, getLeft(), getTop(), getRight(), getBottom());
		invalidate();
	}

	/**
	 * The drawable is kept for the sliced drawing in draw, and its intrinsic size feeds the
	 * preferred size.
	 */
	@Override
	public void setBackground(Drawable background) {
		backgroundDrawable = background;

		super.setBackground(background);

		if (backgroundDrawable != null) {
			backgroundWidth = backgroundDrawable.getIntrinsicWidth();
			backgroundHeight = backgroundDrawable.getIntrinsicHeight();
		} else {
			backgroundWidth = 0;
			backgroundHeight = 0;
		}

		updateSize();
	}

	public void setOnValueChangedListener(@Nullable OnValueChangedListener dataSetChangedListener) {
		this.valueChangedListener = dataSetChangedListener;
	}

	@Override
	public void setShowThumb(boolean showThumb) {
		this.showThumb = showThumb;
		postInvalidate();
	}

	/**
	 * Only the sizes and preferred size change here; thumbRect is updated at the next onLayout
	 * that reports a change.
	 */
	public void setThumb(Drawable thumb) {
		this.thumb = thumb;

		if (thumb != null) {
			thumbWidth = thumb.getIntrinsicWidth();
			thumbHeight = this.thumb.getIntrinsicHeight();
		} else {
			thumbWidth = 0;
			thumbHeight = 0;
		}

		updateSize();
	}

	/**
	 * The value is clamped before storing. For example, with a range of 0 to 10, setValue(15)
	 * stores 10 and reports it to the listener.
	 */
	public void setValue(int value) {

		value = Math.max(minValue, value);
		value = Math.min(maxValue, value);

		setValueInternal(value, true, false);

		postInvalidate();
	}

	/**
	 * The tinted copy uses colorPrimary for the filled part of the track; a resource id of 0
	 * clears both the tinted and plain backgrounds.
	 */
	@Override
	public void setBackgroundResource(@DrawableRes int resId) {

		if (resId != 0) {
			tintedBackground = ImageUtil.GetTintedDrawable(
					getContext(),
					resId,
					getContext().getResources().getColor(R.color.colorPrimary)
			);
		} else {
			tintedBackground = null;
		}
		setBackground(resId != 0 ? AppCompatResources.getDrawable(getContext(), resId) : null);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		Math.max(params.height, 0);
		super.setLayoutParams(params);
	}

}
