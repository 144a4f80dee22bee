/*
 * A vertical LinearLayout that draws a line along each edge whose thickness is above zero, with a
 * separate thickness per side and one shared color and anti-alias setting. Setters update all four
 * Paints together, while stroke widths are copied into them lazily in onDraw through
 * strokeWidthDirty. Padding is kept in two layers: the values a caller asked for sit in the
 * paddingLeft to paddingBottom fields, and applyPadding hands the base view those plus half of
 * each visible border side. Touch dispatch reports every event as consumed and, while disabled,
 * passes events no child handled to an optional listener.
 */
package de.quadato.common.views.borderlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.AnyThread;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import de.quadato.common.R;
import de.quadato.common.types.Thickness;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;

import java.text.ParseException;
import java.util.concurrent.atomic.AtomicBoolean;

public class BorderLayout extends LinearLayout
{
	// Border data
	public final Thickness borderThickness = new Thickness(1.0f);
	public final Thickness zeroThickness = new Thickness(0.0f);
	/**
	 * Starts at 0, so the constructor's setBorderColor(Color.BLACK) passes the change check and
	 * reaches the paints.
	 */
	public int borderColor;
	/**
	 * Starts false, so the constructor's setBorderVisible(true) passes its change check and turns
	 * drawing on.
	 */
	public boolean borderVisible;
	/**
	 * Changed only through setBorderAntiAliased, which leaves the paints alone when the value is
	 * unchanged.
	 */
	public boolean antiAliased = false;

	// padding requested by the caller, excluding the border
	public int paddingLeft;
	public int paddingTop;
	public int paddingRight;
	public int paddingBottom;

	// Border paints
	public final Paint leftBorderPaint = new Paint();
	public final Paint rightBorderPaint = new Paint();
	public final Paint topBorderPaint = new Paint();
	public final Paint bottomBorderPaint = new Paint();

	/**
	 * Set on attach and cleared on detach; being atomic lets isAttached be read from another
	 * thread.
	 */
	public final AtomicBoolean attached = new AtomicBoolean(false);

	/**
	 * Reused on every draw for the view's size instead of allocating a new Rect.
	 */
	public final Rect bounds = new Rect();

	/**
	 * True while a thickness or visibility change has not yet been copied into the paints' stroke
	 * widths; onDraw clears it.
	 */
	public boolean strokeWidthDirty = true;

	/**
	 * Receives touch events that no child handled, but only while the layout is disabled.
	 */
	public View.OnTouchListener unhandledTouchListener;


	public BorderLayout(@NonNull final Context context)
	{
		this(context, null);
	}

	public BorderLayout(@NonNull final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public BorderLayout(@NonNull final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);

		// Defaults are set before readAttributes, so XML values override them.
		setOrientation(VERTICAL);
		setBackgroundColor(Color.TRANSPARENT);

		setBorderColor(Color.BLACK);

		// Thickness is set before visibility, so the padding that setBorderVisible applies already
		// includes the 1 pixel border.
		setBorderThickness(1.0f);
		setBorderVisible(true);

		readAttributes(context, attrs, defStyle);

		// Views without an id get a generated one, except in the layout editor.
		if (!isInEditMode() && getId() == 0)
		{
			setId(ViewUtil.GenerateViewId());
		}
	}

	public final void readAttributes(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyle)
	{
		final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BorderLayout);

		try
		{
			// Transparent doubles as the not-set marker, so a transparent color given in XML keeps
			// the black default.
			int color = ta.getInt(R.styleable.BorderLayout_borderColor, Color.TRANSPARENT);
			if (color != Color.TRANSPARENT)
			{
				setBorderColor(color);
			}

			// Missing attributes default to a visible, anti-aliased border.
			setBorderVisible(ta.getBoolean(R.styleable.BorderLayout_showBorder, true));

			setBorderAntiAliased(ta.getBoolean(R.styleable.BorderLayout_antialiasBorder, true));

			// android:padding takes precedence over the per-side attributes, which read 0 for any
			// side left out.
			if (ta.hasValue(R.styleable.BorderLayout_android_padding))
			{
				int padding = ta.getDimensionPixelOffset(R.styleable.BorderLayout_android_padding, 0);

				setPadding(padding, padding, padding, padding);
			}
			else
			{
				int paddingLeft = ta.getDimensionPixelOffset(R.styleable.BorderLayout_android_paddingLeft, 0);
				int paddingTop = ta.getDimensionPixelOffset(R.styleable.BorderLayout_android_paddingTop, 0);
				int paddingRight = ta.getDimensionPixelOffset(R.styleable.BorderLayout_android_paddingRight, 0);
				int paddingBottom = ta.getDimensionPixelOffset(R.styleable.BorderLayout_android_paddingBottom, 0);

				setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			}

			// The thickness is a text value handed to Thickness.Parse; a value that fails to parse
			// is logged, and the current thickness is kept.
			String borderThickness = MiscUtil.GetValueOrDefault(ta.getNonResourceString(R.styleable.BorderLayout_borderThickness), "");
			if (!StringUtil.IsNullOrEmpty(borderThickness))
			{
				try
				{
					setBorderThickness(Thickness.Parse(context, borderThickness));
				}
				catch (ParseException e)
				{
					Log.w("BorderLayout", new StringBuilder().append("Invalid value for thickness: ").append(borderThickness).toString(), e);
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			ta.recycle();
		}
	}

	public boolean getBorderAntiAliased()
	{
		return this.antiAliased;
	}

	public int getBorderColor()
	{
		return this.borderColor;
	}

	public Thickness getBorderThickness()
	{
		// Returns a new Thickness built from the field rather than the field itself.
		return new Thickness(this.borderThickness);
	}

	public boolean isAttached()
	{
		return this.attached.get();
	}

	public boolean isBorderVisible()
	{
		return this.borderVisible;
	}

	@Override
	public boolean dispatchTouchEvent(@NonNull final MotionEvent event)
	{
		// Always returns true, so a parent sees every gesture as consumed here. While enabled,
		// processEvent sees each event before the children; while disabled, the children still get
		// it, and unhandledTouchListener receives it when none of them handled it.
		if (isEnabled())
		{
			processEvent(event);
			super.dispatchTouchEvent(event);
			return true;
		}
		else
		{
			if (!super.dispatchTouchEvent(event))
			{
				if (this.unhandledTouchListener != null)
				{
					this.unhandledTouchListener.onTouch(this, event);
				}
			}
			return true;
		}
	}

	@Override
	public void invalidate()
	{
		// Setters call this; off the view's looper thread, or while the view has no handler, the
		// redraw goes through postInvalidate instead of directly.
		if (isOnUiThread())
		{
			super.invalidate();
		}
		else
		{
			postInvalidate();
		}
	}

	/**
	 * Hook called with each touch event while enabled, before the children get it; it does nothing
	 * here.
	 */
	public void processEvent(final MotionEvent event)
	{
	}

	@UiThread
	public void setBorderAntiAliased(final boolean antiAliased)
	{
		if (antiAliased != this.antiAliased)
		{
			this.antiAliased = antiAliased;

			this.leftBorderPaint.setAntiAlias(this.antiAliased);
			this.topBorderPaint.setAntiAlias(this.antiAliased);
			this.rightBorderPaint.setAntiAlias(this.antiAliased);
			this.bottomBorderPaint.setAntiAlias(this.antiAliased);

			invalidate();
		}
	}

	public void setBorderColor(@ColorInt final int color)
	{
		// An unchanged color skips the paint updates and the redraw.
		if (this.borderColor != color)
		{
			this.borderColor = color;

			this.leftBorderPaint.setColor(this.borderColor);
			this.topBorderPaint.setColor(this.borderColor);
			this.rightBorderPaint.setColor(this.borderColor);
			this.bottomBorderPaint.setColor(this.borderColor);

			invalidate();
		}
	}

	/**
	 * The Thickness has to be specified in pixel.
	 * Will set the same thickness for all 4 sides.
	 */
	public void setBorderThickness(final float thickness)
	{
		// Unlike the color and visibility setters there is no change check, so padding is
		// reapplied and stroke widths marked stale on every call.
		this.borderThickness.set(thickness);

		applyPadding();

		this.strokeWidthDirty = true;
		invalidate();
	}

	/**
	 * The Thickness has to be specified in pixel.
	 */
	public void setBorderThickness(final float left, final float top, final float right, final float bottom)
	{
		this.borderThickness.setLeft(left);
		this.borderThickness.setTop(top);
		this.borderThickness.setRight(right);
		this.borderThickness.setBottom(bottom);

		applyPadding();

		this.strokeWidthDirty = true;
		invalidate();
	}

	public void setBorderThickness(final Thickness thickness)
	{
		// Copies the four side values instead of keeping the given object, so later changes to it
		// do not reach this layout.
		this.borderThickness.setLeft(thickness.getLeft());
		this.borderThickness.setTop(thickness.getTop());
		this.borderThickness.setRight(thickness.getRight());
		this.borderThickness.setBottom(thickness.getBottom());

		applyPadding();

		this.strokeWidthDirty = true;
		invalidate();
	}

	public void setBorderVisible(final boolean visible)
	{
		if (this.borderVisible != visible)
		{
			this.borderVisible = visible;

			// A ViewGroup skips onDraw while willNotDraw is set, so the flag follows visibility;
			// hiding the border also removes its half-thickness from the padding.
			setWillNotDraw(!this.borderVisible);

			applyPadding();

			this.strokeWidthDirty = true;
			invalidate();
		}
	}

	@Override
	public void setPadding(final int left, final int top, final int right, final int bottom)
	{
		// Records what the caller asked for before applyPadding adds the border; requestLayout is
		// issued only after a first layout and outside a layout pass.
		this.paddingLeft = left;
		this.paddingTop = top;
		this.paddingRight = right;
		this.paddingBottom = bottom;

		applyPadding();

		if (isLaidOut() && !isInLayout() && !isLayoutRequested())
		{
			requestLayout();
		}
	}

	public final void applyPadding()
	{
		// Each side gets the requested padding plus half its border thickness rounded up while the
		// border is visible. Example: paddingLeft 8 with a left thickness of 3 gives 8 + ceil(1.5)
		// = 10; with the border hidden it stays 8.
		int leftPadding = this.paddingLeft + (this.borderVisible ? (int) Math.ceil(this.borderThickness.getLeft() / 2.0f) : 0);
		int topPadding = this.paddingTop + (this.borderVisible ? (int) Math.ceil(this.borderThickness.getTop() / 2.0f) : 0);
		int rightPadding = this.paddingRight + (this.borderVisible ? (int) Math.ceil(this.borderThickness.getRight() / 2.0f) : 0);
		int bottomPadding = this.paddingBottom + (this.borderVisible ? (int) Math.ceil(this.borderThickness.getBottom() / 2.0f) : 0);

		super.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
	}

	public void setOnUnhandledTouchEventListener(final View.OnTouchListener listener)
	{
		this.unhandledTouchListener = listener;
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		this.attached.set(true);
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		this.attached.set(false);
	}

	@Override
	public void onDraw(@NonNull final Canvas canvas)
	{
		super.onDraw(canvas);

		if (this.borderVisible)
		{
			float offset;

			// Bounds are in the view's own coordinates, starting at 0,0.
			this.bounds.set(0, 0, getWidth(), getHeight());

			// Nothing is drawn until the view has a non-empty size.
			if (this.bounds.width() > 0 && this.bounds.height() > 0)
			{
				// Set stroke-width only if necessary
				if (this.strokeWidthDirty)
				{
					this.strokeWidthDirty = false;

					this.leftBorderPaint.setStrokeWidth(this.borderThickness.getLeft());
					this.topBorderPaint.setStrokeWidth(this.borderThickness.getTop());
					this.rightBorderPaint.setStrokeWidth(this.borderThickness.getRight());
					this.bottomBorderPaint.setStrokeWidth(this.borderThickness.getBottom());
				}

				// left border
				if (this.borderThickness.getLeft() > 0.0f)
				{
					// Each line is centered half its thickness in from its edge, so the stroke
					// covers the full thickness from the edge inward.
					offset = (this.borderThickness.getLeft() / 2.0f);
					canvas.drawLine(offset, this.bounds.top, offset, this.bounds.bottom, this.leftBorderPaint);
				}

				// top border
				if (this.borderThickness.getTop() > 0.0f)
				{
					offset = (this.borderThickness.getTop() / 2.0f);
					canvas.drawLine(this.bounds.left, offset, this.bounds.right, offset, this.topBorderPaint);
				}

				// right border
				if (this.borderThickness.getRight() > 0.0f)
				{
					// Example: width 100 with a right thickness of 4 puts the line at x 98,
					// covering 96 to 100.
					offset = this.bounds.right - (this.borderThickness.getRight() / 2.0f);
					canvas.drawLine(offset, this.bounds.top, offset, this.bounds.bottom, this.rightBorderPaint);
				}

				// bottom border
				if (this.borderThickness.getBottom() > 0.0f)
				{
					offset = this.bounds.bottom - (this.borderThickness.getBottom() / 2.0f);
					canvas.drawLine(this.bounds.left, offset, this.bounds.right, offset, this.bottomBorderPaint);
				}
			}
		}
	}

	/**
	 * Whether the calling thread is the looper thread of this view's handler.
	 */
	@AnyThread
	public final boolean isOnUiThread()
	{
		final Handler handler = getHandler();
		// A view without a handler, such as one not yet attached, counts as off the looper thread,
		// so invalidate falls back to postInvalidate.
		return handler != null && Thread.currentThread().getId() == handler.getLooper().getThread().getId();
	}
}
