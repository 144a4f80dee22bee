package de.quadato.lupusec.views.kelvinpickerview;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BindingAdapter;

import de.quadato.common.types.HueColor;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;

public class KelvinPickerView extends View
{
	//region Fields

	//List of wheel colors for color temperatures in 100Kelvin steps
	public static final int[] kelvinColors = new int[]{
			Color.argb(255, 255, 56, 0),
			Color.argb(255, 255, 71, 0),
			Color.argb(255, 255, 83, 0),
			Color.argb(255, 255, 93, 0),
			Color.argb(255, 255, 101, 0),
			Color.argb(255, 255, 109, 0),
			Color.argb(255, 255, 115, 0),
			Color.argb(255, 255, 121, 0),
			Color.argb(255, 255, 126, 0),
			Color.argb(255, 255, 131, 0),
			Color.argb(255, 255, 138, 18),
			Color.argb(255, 255, 142, 33),
			Color.argb(255, 255, 147, 44),
			Color.argb(255, 255, 152, 54),
			Color.argb(255, 255, 157, 63),
			Color.argb(255, 255, 161, 72),
			Color.argb(255, 255, 165, 79),
			Color.argb(255, 255, 169, 87),
			Color.argb(255, 255, 173, 94),
			Color.argb(255, 255, 177, 101),
			Color.argb(255, 255, 180, 107),
			Color.argb(255, 255, 184, 114),
			Color.argb(255, 255, 187, 120),
			Color.argb(255, 255, 190, 126),
			Color.argb(255, 255, 193, 132),
			Color.argb(255, 255, 196, 137),
			Color.argb(255, 255, 199, 143),
			Color.argb(255, 255, 201, 148),
			Color.argb(255, 255, 204, 153),
			Color.argb(255, 255, 206, 159),
			Color.argb(255, 255, 209, 163),
			Color.argb(255, 255, 211, 168),
			Color.argb(255, 255, 213, 173),
			Color.argb(255, 255, 215, 177),
			Color.argb(255, 255, 217, 182),
			Color.argb(255, 255, 219, 186),
			Color.argb(255, 255, 221, 190),
			Color.argb(255, 255, 223, 194),
			Color.argb(255, 255, 225, 198),
			Color.argb(255, 255, 227, 202),
			Color.argb(255, 255, 228, 206),
			Color.argb(255, 255, 230, 210),
			Color.argb(255, 255, 232, 213),
			Color.argb(255, 255, 233, 217),
			Color.argb(255, 255, 235, 220),
			Color.argb(255, 255, 236, 224),
			Color.argb(255, 255, 238, 227),
			Color.argb(255, 255, 239, 230),
			Color.argb(255, 255, 240, 233),
			Color.argb(255, 255, 242, 236),
			Color.argb(255, 255, 243, 239),
			Color.argb(255, 255, 244, 242),
			Color.argb(255, 255, 245, 245),
			Color.argb(255, 255, 246, 247),
			Color.argb(255, 255, 248, 251),
			Color.argb(255, 255, 249, 253),
			Color.argb(255, 254, 249, 255),
			Color.argb(255, 252, 247, 255),
			Color.argb(255, 249, 246, 255),
			Color.argb(255, 247, 245, 255),
			Color.argb(255, 245, 243, 255),
			Color.argb(255, 243, 242, 255),
			Color.argb(255, 240, 241, 255),
			Color.argb(255, 239, 240, 255),
			Color.argb(255, 237, 239, 255),
			Color.argb(255, 235, 238, 255),
			Color.argb(255, 233, 237, 255),
			Color.argb(255, 231, 236, 255),
			Color.argb(255, 230, 235, 255),
			Color.argb(255, 228, 234, 255),
			Color.argb(255, 227, 233, 255),
			Color.argb(255, 225, 232, 255),
			Color.argb(255, 224, 231, 255),
			Color.argb(255, 222, 230, 255),
			Color.argb(255, 221, 230, 255),
			Color.argb(255, 220, 229, 255),
			Color.argb(255, 218, 229, 255),
			Color.argb(255, 217, 227, 255),
			Color.argb(255, 216, 227, 255),
			Color.argb(255, 215, 226, 255),
			Color.argb(255, 214, 225, 255),
			Color.argb(255, 212, 225, 255),
			Color.argb(255, 211, 224, 255),
			Color.argb(255, 210, 223, 255),
			Color.argb(255, 209, 223, 255),
			Color.argb(255, 208, 222, 255),
			Color.argb(255, 207, 221, 255),
			Color.argb(255, 207, 221, 255),
			Color.argb(255, 206, 220, 255),
			Color.argb(255, 205, 220, 255),
			Color.argb(255, 207, 218, 255),
			Color.argb(255, 207, 218, 255),
			Color.argb(255, 206, 217, 255),
			Color.argb(255, 205, 217, 255),
			Color.argb(255, 204, 216, 255),
			Color.argb(255, 204, 216, 255),
			Color.argb(255, 203, 215, 255),
			Color.argb(255, 202, 215, 255),
			Color.argb(255, 202, 214, 255),
			Color.argb(255, 201, 214, 255),
			Color.argb(255, 200, 213, 255),
			Color.argb(255, 200, 213, 255),
			Color.argb(255, 199, 212, 255),
			Color.argb(255, 198, 212, 255),
			Color.argb(255, 198, 212, 255),
			Color.argb(255, 197, 211, 255),
			Color.argb(255, 197, 211, 255),
			Color.argb(255, 197, 210, 255),
			Color.argb(255, 196, 210, 255),
			Color.argb(255, 195, 210, 255),
			Color.argb(255, 195, 209, 255)
	};
	/**
	 * Holds the composed shader set in renderWheel and is reused on every rebuild.
	 */
	public Paint wheelPaint;

	// The distance scaled by the radius of the wheel
	public float distanceRatio;

	// Half size of the view
	public float radius;

	// Currently selected value
	public Integer value;

	// Value tracked while the user touches the wheel
	public Integer trackingValue = null;


	// Colors of the wheel
	public Bitmap wheelBitmap;
	// Position of the slider
	public PointF thumbPosition = null;

	// Listener
	public OnValueChangeListener listener;

	// Customizable properties
	public boolean showCurrentValue;

	public int minimum;

	public int maximum;

	public int step;

	public int indicatorRadius;

	public Paint indicatorPaint;

	//endregion

	//region Constructors

	public KelvinPickerView(Context context)
	{
		this(context, null);
	}

	public KelvinPickerView(Context context, @Nullable AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public KelvinPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		this.initialize();
	}

	//endregion

	//region Getter / Setter

	public int getMaximum()
	{
		return this.maximum;
	}

	public int getMinimum()
	{
		return this.minimum;
	}

	public boolean getShowCurrentValue()
	{
		return this.showCurrentValue;
	}

	public int getStep()
	{
		return this.step;
	}

	public int getValue()
	{
		// Returns -1 while no value is set.
		return MiscUtil.GetValueOrDefault(this.value, -1);
	}

	/**
	 * Note that this is not fired when internal status have been changed
	 *
	 * @param listener
	 */
	public void setOnValueChangeListener(@Nullable OnValueChangeListener listener)
	{
		this.listener = listener;
	}

	/**
	 * The maximum value of the picker. Default is 6500K
	 *
	 * @param maximum
	 */
	public void setMaximum(int maximum)
	{
		this.maximum = maximum;
		// The wheel colors depend on the range, so the bitmap is rebuilt. Before the first layout
		// radius is 0, and this leaves no bitmap.
		updateWheelBitmap((int) this.radius * 2, (int) this.radius * 2);
	}

	/**
	 * The minimum value of the picker. Default is 2200K
	 *
	 * @param minimum
	 */
	public void setMinimum(int minimum)
	{
		this.minimum = minimum;
		updateWheelBitmap((int) this.radius * 2, (int) this.radius * 2);
	}

	/**
	 * Should the current value be shown with a dot
	 *
	 * @param showCurrentValue
	 */
	public void setShowCurrentValue(boolean showCurrentValue)
	{
		this.showCurrentValue = showCurrentValue;
		calculateThumbPosition(thumbPosition, this.trackingValue);
		postInvalidate();
	}

	/**
	 * The smallest steps in which value changes can occur, e.g. 100K
	 *
	 * @param step
	 */
	public void setStep(int step)
	{
		if (step < 1)
			throw new RuntimeException("value has to be greater than 1");

		this.step = step;
		// The value is rounded down to a multiple of the step
		if (this.value != null)
			this.value = (this.value / step) * step;
	}

	public void setValue(@Nullable Integer value)
	{
		// The value is stored as given, null included
		this.value = value;

		calculateThumbPosition(thumbPosition, this.trackingValue);
		postInvalidate();
	}

	//endregion

	//region Helpers

	public final void initialize()
	{
		this.thumbPosition = new PointF();
		this.wheelPaint = new Paint();
		this.wheelPaint.setAntiAlias(true);
		this.wheelPaint.setDither(true);

		this.setMinimum(2200);
		this.setMaximum(6500);
		this.setStep(100);

		this.setValue(1100);
		this.distanceRatio = 0.5f;

		this.indicatorPaint = new Paint();
		this.indicatorPaint.setColor(Color.BLACK);
		this.indicatorPaint.setStyle(Paint.Style.STROKE);
		this.indicatorPaint.setStrokeWidth(ViewUtil.DpToPx(this.getContext(), 1f));
		this.indicatorPaint.setAntiAlias(true);

		this.showCurrentValue = false;
		this.indicatorRadius = ViewUtil.DpToPx(this.getContext(), 5f);
	}

	/**
	 * Calculates the position of the thumb (slider)
	 *
	 * @param position Where to store the calculated result
	 */
	public final void calculateThumbPosition(PointF position, Integer trackingValue)
	{
		if ((position == null) || ((this.value == null) && (trackingValue == null)))
			return;

		// Center of the view
		final int centerX = getWidth() / 2;
		final int centerY = getHeight() / 2;

		// Maximum temperature range
		final float range = getMaximum() - getMinimum();

		double angRad;
		int val;

		val = MiscUtil.GetValueOrDefault(trackingValue, this.value);

		// The minimum maps to 90°, straight below the center because screen y grows downward, and
		// values advance clockwise. For example, 4350 with 2200..6500 gives 2150 / 4300 * 360 + 90
		// = 270°, straight above the center.
		angRad = Math.toRadians((val - getMinimum()) / range * 360 + 90);

		position.x = centerX + (float) (Math.cos(angRad) * distanceRatio * radius);
		position.y = centerY + (float) (Math.sin(angRad) * distanceRatio * radius);
	}

	@Nullable
	public final Bitmap buildWheelBitmap(int diameterX, int diameterY)
	{
		// The size check also keeps the table untouched while the view is unmeasured. initialize()
		// calls setMinimum while maximum is still 0, and only the zero diameters there prevent a
		// negative array length.
		if ((diameterX > 0) && (diameterY > 0)) {
			int[] colorsInRange;

			colorsInRange = new int[(this.maximum-this.minimum) / 100];

			// Row i of kelvinColors is (i + 11) * 100 K, so minimum / 100 - 11 is the first row in
			// range. With the defaults this gives 2200 / 100 - 11 = 11, and (6500 - 2200) / 100 =
			// 43 rows are copied, covering 2200K to 6400K. A range reaching past either end of the
			// table makes arraycopy throw.
			System.arraycopy(kelvinColors, this.minimum / 100 - 11, colorsInRange, 0, colorsInRange.length);

			return renderWheel(diameterX, diameterY, (float) Math.min(diameterX, diameterY) / 2, colorsInRange);
		}
		else
			return null;
	}

	public final Bitmap renderWheel(int diameterX, int diameterY, float brightnessRadius, int[] colorsInRange)
	{
		Bitmap            wheelBitmap = Bitmap.createBitmap(diameterX, diameterY, Bitmap.Config.ARGB_8888);
		SweepGradient     shader1;
		RadialGradient    shader2;
		ComposeShader     composedShader;
		Canvas            canvas;
		float             cX, cY;

		int[] colors = colorsInRange;

		cX = (float) diameterX / 2;
		cY = (float) diameterY / 2;

		// Shader 1: Create the wheel
		shader1 = new SweepGradient(cX, cY, colors, null);

		// Shader 2: Create the radial gradient, fully transparent white from the center to the edge
		shader2 = new RadialGradient(
				cX,
				cY,
				brightnessRadius,
				0x00FFFFFF,
				0x00FFFFFF,
				Shader.TileMode.CLAMP);

		// Compose the two shaders
		composedShader = new ComposeShader(shader1, shader2, PorterDuff.Mode.SRC_OVER);

		// Set the Paint Shader
		{
			wheelPaint.setShader(composedShader);
			canvas = new Canvas(wheelBitmap);
			canvas.save();
			// Rotating by 90° starts the sweep, and so the minimum color, at the bottom, where
			// calculateThumbPosition places the minimum value.
			canvas.rotate(90f, cX, cY);
			canvas.drawCircle(cX, cY, brightnessRadius, wheelPaint);
			canvas.restore();
		}

		return wheelBitmap;
	}

	/**
	 * Calculates the angle from center of view to the given points
	 *
	 * @param x
	 * @param y
	 *
	 * @return The angle in degrees
	 */
	public final float angleFromTouch(float x, float y)
	{
		final int   x1 = (int) x - (getWidth() / 2);
		final int   y1 = (int) y - (getHeight() / 2);
		// atan2 measures from the positive x axis. Subtracting 90 makes 0° point straight down,
		// matching the wheel's minimum. The result lies in -270..90 and is wrapped into 0..360
		// below.
		final float angleDegrees = (float) Math.toDegrees(Math.atan2(y1, x1)) - 90;

		float retVal;

		if (angleDegrees < 0)
			retVal = angleDegrees + 360;
		else if (angleDegrees >= 360)
			retVal = angleDegrees - 360;
		else
			retVal = angleDegrees;

		// Side effect: the touch distance is stored as a fraction of the radius, clamped to [1 /
		// radius, 1]. calculateThumbPosition then draws the thumb under the finger, but never
		// beyond the wheel's edge.
		distanceRatio = Math.max(1f / radius, Math.min(((float) Math.sqrt((x1 * x1) + (y1 * y1)) / radius), 1f));

		return retVal;
	}

	//endregion

	//region Overrides

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);

		if ((this.getWidth() == 0) || (this.getHeight() == 0)) return;

		final int   px = this.getWidth();
		final int   py = this.getHeight();
		final float radius = (float) Math.min(px, py) / 2;
		final float cX = ((float) px / 2);
		final float cY = ((float) py / 2);

		if ((cX == 0) || (cY == 0)) return;

		if ((this.wheelBitmap != null) && (!this.wheelBitmap.isRecycled())) {
			canvas.drawBitmap(this.wheelBitmap, cX - radius, cY - radius, null);

			// A thumb still at (0, 0) has never been positioned, since a new PointF starts there,
			// so it is not drawn. The local radius is taken from the current size, not from the
			// field.
			if (this.showCurrentValue && (this.thumbPosition != null) && (radius > 0))
				if ((this.thumbPosition.x != 0) || (this.thumbPosition.y != 0))
					canvas.drawCircle(this.thumbPosition.x, this.thumbPosition.y, this.indicatorRadius, this.indicatorPaint);
		}
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// onDetachedFromWindow recycles the bitmap, so it must be rebuilt on reattach. If radius
		// is still 0 here, buildWheelBitmap yields null until onSizeChanged runs.
		updateWheelBitmap((int) this.radius * 2, (int) this.radius * 2);
		this.postInvalidate();
	}

	@Override
	public void onDetachedFromWindow()
	{
		// After recycling, draw() sees isRecycled and skips the wheel.
		if ((this.wheelBitmap != null) && (!this.wheelBitmap.isRecycled()))
			this.wheelBitmap.recycle();

		super.onDetachedFromWindow();
	}

	public final void updateWheelBitmap(int diameterX, int diameterY)
	{
		// Recycling before replacing releases the old bitmap's pixel memory right away instead of
		// waiting for collection.
		if ((this.wheelBitmap != null) && (!this.wheelBitmap.isRecycled()))
			this.wheelBitmap.recycle();

		this.wheelBitmap = buildWheelBitmap(diameterX, diameterY);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Retrieve the available width and height
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// A width of 0 falls back to the height so the view still comes out square; otherwise the
		// smaller side is used for both.
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Keep the view square
		if (widthSize == 0) setMeasuredDimension(heightSize, heightSize);
		else
		{
			final int minimum = Math.min(widthSize, heightSize);
			setMeasuredDimension(minimum, minimum);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// Only w is used, which relies on onMeasure keeping the view square.
		this.radius = ((float) w / 2);

		// ...and regenerate the wheelBitmap using the new size.
		if ((w > 0) && (h > 0))
			this.updateWheelBitmap((int) radius * 2, (int) radius * 2);
		else if (this.wheelBitmap != null)
		{
			if (!this.wheelBitmap.isRecycled())
				this.wheelBitmap.recycle();

			this.wheelBitmap = null;
		}

		// Set the position of the slider
		calculateThumbPosition(this.thumbPosition, null);
		this.invalidate();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!this.isEnabled()) return super.onTouchEvent(event);

		float    angle;
		int      newValue;
		final int action = event.getAction();
		final int X = (int) event.getX();
		final int Y = (int) event.getY();
		final int cx = X - (getWidth() / 2);
		final int cy = Y - (getHeight() / 2);
		final double distance = Math.sqrt((cx * cx) + (cy * cy));
		final float range = (float) (getMaximum() - getMinimum());

		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:

				// A gesture starts only inside the wheel and only when none is being tracked. For
				// ACTION_DOWN, returning false means the view gets no further events of that
				// gesture. The new value is floored to a multiple of step: angle 90° with the
				// defaults gives 2200 + round(90 * 4300 / 360) = 3275, stored as 3200.
				if ((this.trackingValue == null) && (distance <= radius))
				{
					// Retrieve the new angle
					angle = angleFromTouch(event.getX(), event.getY());
					// Round to steps
					newValue = (getMinimum() + Math.round(angle * (range / 360f))) / step * step;
					this.trackingValue = newValue;

					calculateThumbPosition(this.thumbPosition, this.trackingValue);
					this.invalidate();
					if (this.listener != null)
					{
						this.listener.onStartTracking(this, this.trackingValue);
					}
				} else return false;

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:

				if (this.trackingValue != null)
				{
					this.trackingValue = null;

					if (this.listener != null)
					{
						this.listener.onStopTracking(this);
					}

					// A release is accepted up to 1.25 times the radius, so a finger slipping just
					// off the edge still commits. Further out, tracking ends without a value
					// change. onStopTracking always comes before onValueChanged.
					if (distance <= (this.radius * 1.25))
					{
						// Retrieve the new angle
						angle = angleFromTouch(event.getX(), event.getY());
						// Round to steps
						newValue = (getMinimum() + Math.round(angle * (range / 360f))) / step * step;
						this.value = newValue;

						calculateThumbPosition(this.thumbPosition, null);
						this.invalidate();
						if (this.listener != null)
							this.listener.onValueChanged(this, this.value);
					}
				} else return false;

				break;
			case MotionEvent.ACTION_MOVE:

				if ((this.trackingValue != null))
				{
					// Outside the 1.25 radius slack the thumb returns to the committed value and
					// the listener is given that value, if one is committed. trackingValue keeps
					// its last in-range value.
					if (distance <= (this.radius * 1.25))
					{
						// Retrieve the new angle
						angle = angleFromTouch(event.getX(), event.getY());
						// Round to steps
						newValue = (getMinimum() + Math.round(angle * (range / 360f))) / step * step;

						this.calculateThumbPosition(this.thumbPosition, newValue);
						this.invalidate();

						// The thumb moves on every event, but onValueTracking fires only when the
						// stepped value changes.
						if (newValue != this.trackingValue)
						{
							this.trackingValue = newValue;

							if (this.listener != null)
								this.listener.onValueTracking(this, this.trackingValue);
						}
					} else
					{
						calculateThumbPosition(this.thumbPosition, null);
						this.invalidate();

						if ((this.listener != null) && (this.value != null))
							this.listener.onValueTracking(this, this.value);
					}
				}
				else return false;

				break;
			// Invalid action
			case -1:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				// A cancel drops the tracked value and puts the thumb back at the committed value
				// without firing onValueChanged.
				if (this.trackingValue != null)
				{
					this.trackingValue = null;
					calculateThumbPosition(this.thumbPosition, null);
					this.invalidate();

					if (this.listener != null)
						this.listener.onStopTracking(this);
				} else return false;

				break;
			default:
				return false;
		}

		return true;
	}

	//endregion

	//region BindingAdapter

	@BindingAdapter("colorSilently")
	public static void SetColorSilently(KelvinPickerView pickerView, HueColor colorToSet)
	{
		if (pickerView == null)
			return;

		if(colorToSet == null)
			return;

		if(colorToSet.isColorTemperature())
		{
			int kelvin = colorToSet.getKelvin();
			// setValue never calls the listener, so values set through binding are not reported
			// back as user changes.
			pickerView.setValue(kelvin);
		}
		else
		{
			Integer kelvin = MiscUtil.GetKelvinFromColor(colorToSet.getColor());
			pickerView.setValue(kelvin);
		}
	}

	//endregion

	//region Nested type: OnValueChangeListener

	/**
	 * Interface definition for a callback to be invoked when a value change for the given KelvinPickerView.
	 */
	public interface OnValueChangeListener
	{
		/**
		 * Called when the tracking of the new value begins (the user is currently touching it).
		 *
		 * @param dialog      The KelvinPickerView.
		 * @param value The new value.
		 */
		void onStartTracking(@NonNull KelvinPickerView dialog, int value);

		/**
		 * Called when the new value should be tracked as the user currently touches it.
		 *
		 * @param dialog      The KelvinPickerView.
		 * @param value The new value.
		 */
		void onValueTracking(@NonNull KelvinPickerView dialog, int value);

		/**
		 * Called when the tracking of the new value stops (the user took the finger from it).
		 *
		 * @param dialog The KelvinPickerView.
		 */
		void onStopTracking(@NonNull KelvinPickerView dialog);

		/**
		 * Called when the new value (the user confirmed it by taking his finger away from the view).
		 *
		 * @param dialog      The KelvinPickerView.
		 * @param value The new value.
		 */
		void onValueChanged(@NonNull KelvinPickerView dialog, int value);
	}

	//endregion
}
