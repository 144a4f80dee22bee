/*
 * Wraps a RelativeLayout so that its children draw inside a rounded-rectangle clip, with an
 * optional stroked border drawn over them. onSizeChanged stores the half-size center values and
 * the border rectangle, onLayout recomputes clipEnabled, and dispatchDraw builds the clip path
 * from those values on every frame before the children draw, then strokes the border. The corners
 * object's left, top, right and bottom values serve as the top-left, top-right, bottom-right and
 * bottom-left radii. Setters that change clip geometry go through requestRelayout so onLayout can
 * refresh clipEnabled, while border color and visibility changes only invalidate.
 */
package de.quadato.common.views.cliplayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.R;
import de.quadato.common.types.Thickness;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;

public class ClipLayout extends RelativeLayout {
	/**
	 * Corner radii in canvas units. The field is final, so setCorners and setRadius update this
	 * same object, and getCorners hands it out directly.
	 */
	public final Thickness corners;
	/**
	 * Rebuilt in each dispatchDraw from the canvas clip bounds, shrunk by half the border width
	 * and, when clipToPadding is set, by the padding.
	 */
	public final RectF contentRect; // The rectangular (probably drawable)
										// content

	public final RectF edgeRect; // Quarter of the view used to clip one corner of the border
	/**
	 * Inset by halfBorderWidth on each side so a stroke centered on it stays inside the view. For
	 * example, a width of 200 with a 4-pixel border spans x from 2 to 198.
	 */
	public final RectF borderRect; // The rectangle of the border
	public int borderWidth;
	public float halfBorderWidth;

	public final Paint borderPaint;
	public final Path clipPath = new Path();
	public final Path edgePath = new Path();

	@ColorInt public Integer borderColor = Color.BLACK;
	public ColorStateList borderColorList = null;

	/**
	 * Holds x/y radius pairs for the top-left, top-right, bottom-right and bottom-left corners, in
	 * the order Path.addRoundRect expects, and is refilled on each draw.
	 */
	public float[] cornerRadii = new float[8];
	/**
	 * Recomputed in onLayout. When it is false, dispatchDraw draws the children with no custom
	 * clip.
	 */
	public boolean clipEnabled = true;
	/**
	 * These two fields are the view's own copies of the framework flags. The super flags are kept
	 * false, and these fields drive the custom clip instead.
	 */
	public boolean clipChildren = true;
	public boolean clipToPadding = true;
	public boolean borderShown = false;

	/**
	 * Half the width and height, set in onSizeChanged. They cap the radii so that opposite corners
	 * cannot overlap.
	 */
	public float centerX;
	public float centerY;

	public ClipLayout(final Context context) {
		this(context, null);
	}

	public ClipLayout(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		this.corners = new Thickness(ViewUtil.DpToPx(context, 8));

		this.contentRect = new RectF();
		this.edgeRect = new RectF();
		this.borderRect = new RectF();
		this.borderPaint = new Paint();
		this.borderPaint.setStyle(Style.STROKE);
		this.borderPaint.setAntiAlias(true);
		this.borderPaint.setColor(Color.BLACK);
		// borderWidth is still 0 at this point, and setBorderWidth below sets the real stroke
		// width.
		this.borderPaint.setStrokeWidth(this.borderWidth);

		this.setWillNotDraw(false);
		// Both fields already start true, so these two calls only force the super flags off and
		// request no relayout.
		this.setClipChildren(this.clipChildren);
		this.setClipToPadding(this.clipToPadding);
		// Because borderWidth starts at 0, any nonzero width passes the change check and fills
		// halfBorderWidth and borderRect. requestRelayout does nothing before the first layout.
		this.setBorderWidth(ViewUtil.DpToPx(context, 1));
		// Attributes are read last so that XML values override the defaults set above.
		this.readAttributes(context, attrs);
	}

	public final void drawBorder(@NonNull final Canvas canvas) {
		// Uniform corners need a single rounded rectangle. Otherwise each quadrant is stroked
		// separately with its own radius.
		if (this.corners.isUniform()) {
			// Fast path
			final float radius = corners.getLeft();
			// The radius is capped at half the size minus half the stroke. For example, a view 40
			// high with a 4-pixel border and radius 30 gives ry = min(20 - 2, 30) = 18.
			final float rx = Math.min(this.centerX - this.halfBorderWidth, radius);
			final float ry = Math.min(this.centerY - this.halfBorderWidth, radius);
			canvas.drawRoundRect(this.borderRect, rx, ry, this.borderPaint);
		} else {
			// The complicated path
			this.edgeRect.set(0, 0, this.centerX, this.centerY);
			this.drawEdge(canvas, this.corners.getLeft(), this.edgeRect);

			this.edgeRect.offset(this.centerX, 0);
			this.drawEdge(canvas, this.corners.getTop(), this.edgeRect);

			this.edgeRect.offset(0, this.centerY);
			this.drawEdge(canvas, this.corners.getRight(), this.edgeRect);

			this.edgeRect.offset(-this.centerX, 0);
			this.drawEdge(canvas, this.corners.getBottom(), this.edgeRect);
		}
	}

	/**
	 * Clips the canvas to one quadrant and strokes the whole border rectangle with that quadrant's
	 * radius, so only that corner and its adjoining edge halves show. save and restore keep the
	 * clip from carrying over into the next quadrant.
	 */
	public final void drawEdge(@NonNull final Canvas canvas, final float radius, @NonNull final RectF rectF) {
		final float rx = Math.min(this.centerX, radius);
		final float ry = Math.min(this.centerY, radius);

		this.edgePath.reset();
		this.edgePath.addRect(rectF, Direction.CW);

		canvas.save();
		canvas.clipPath(this.edgePath);
		canvas.drawRoundRect(this.borderRect, rx, ry, this.borderPaint);
		canvas.restore();
	}

	/**
	 * Returns true only when the list is stateful and resolves to a color different from the
	 * paint's current one, so the caller invalidates only on a visible change.
	 */
	public final boolean updateBorderColor(final ColorStateList drawableState) {
		if ((drawableState != null) && drawableState.isStateful()) {
			final int newColor = drawableState.getColorForState(this.getDrawableState(),
																drawableState.getDefaultColor());
			if (this.borderPaint.getColor() != newColor) {
				this.borderPaint.setColor(newColor);
				return true;
			}
		}

		return false;
	}

	public final boolean updateDrawableState(@Nullable final Drawable drawable) {
		// Drawable.setState returns true only when the new state changed the drawable's
		// appearance.
		if ((drawable != null) && drawable.isStateful() && drawable.setState(this.getDrawableState())) {
			this.invalidateDrawable(drawable);
			return true;
		}
		return false;
	}

	@Override public void dispatchDraw(final Canvas canvas) {
		if (this.clipEnabled) {
			// The saved count restores the clip after the children draw, so the border drawn below
			// is not clipped.
			final int saveCount = canvas.save();

			this.contentRect.set(canvas.getClipBounds());
			if (this.borderShown) {
				this.contentRect.inset(this.halfBorderWidth, this.halfBorderWidth);
			}

			if (this.clipToPadding) {
				this.contentRect.left += this.getPaddingLeft();
				this.contentRect.top += this.getPaddingTop();
				this.contentRect.right -= this.getPaddingRight();
				this.contentRect.bottom -= this.getPaddingBottom();
			}

			this.clipPath.reset();
			// When corners report empty, a plain rectangle is enough for the clip.
			if (this.corners.isEmpty()) {
				this.clipPath.addRect(this.contentRect, Direction.CW);
			} else {
				// With a border shown, the radii shrink by half the stroke so the clip fits inside
				// the stroke's inner edge.
				final float border = this.borderShown ? this.halfBorderWidth : 0;
				this.cornerRadii[0] = Math.min(this.centerX - border, this.corners.getLeft());
				this.cornerRadii[1] = Math.min(this.centerY - border, this.corners.getLeft());
				this.cornerRadii[2] = Math.min(this.centerX - border, this.corners.getTop());
				this.cornerRadii[3] = Math.min(this.centerY - border, this.corners.getTop());
				this.cornerRadii[4] = Math.min(this.centerX - border, this.corners.getRight());
				this.cornerRadii[5] = Math.min(this.centerY - border, this.corners.getRight());
				this.cornerRadii[6] = Math.min(this.centerX - border, this.corners.getBottom());
				this.cornerRadii[7] = Math.min(this.centerY - border, this.corners.getBottom());
				this.clipPath.addRoundRect(this.contentRect, this.cornerRadii, Direction.CW);
			}
			canvas.clipPath(this.clipPath);

			super.dispatchDraw(canvas);
			canvas.restoreToCount(saveCount);
		} else {
			super.dispatchDraw(canvas);
		}

		// The border is drawn after the clip is restored, so it lies over the children. If both
		// color fields are null, as after setBorderColor with a null list, no border is drawn.
		if (this.borderShown && ((this.borderColor != null) || (this.borderColorList != null))) {
			this.drawBorder(canvas);
		}
	}

	@Override public void drawableStateChanged() {
		super.drawableStateChanged();

		// The background state and the border color are both updated before a single invalidate
		// covers either change.
		boolean invalidAll = this.updateDrawableState(this.getBackground());
		invalidAll |= this.updateBorderColor(this.getBorderColorList());

		if (invalidAll) {
			this.invalidate();
		}
	}

	public final void readAttributes(final Context context, final AttributeSet attrs) {
		String r_corners = null;
		final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ClipLayout);

		try {
			r_corners = attributes.getNonResourceString(R.styleable.ClipLayout_corners);
			// The current borderWidth is passed as the default, so a missing attribute keeps the
			// width set in the constructor.
			this.showBorder(attributes.getBoolean(R.styleable.ClipLayout_showBorder, false));
			this.setBorderWidth(attributes.getDimensionPixelSize(R.styleable.ClipLayout_borderWidth, this.borderWidth));

			if (attributes.hasValue(R.styleable.ClipLayout_borderColor)) {
				// A color state list is preferred. A plain color is the fallback, with the current
				// borderColor as its default.
				final ColorStateList colorStateList = attributes.getColorStateList(R.styleable.ClipLayout_borderColor);
				if (colorStateList != null) {
					this.setBorderColor(colorStateList);
				} else {
					this.setBorderColor(attributes.getColor(R.styleable.ClipLayout_borderColor, this.borderColor));
				}
			}
		} catch (final Throwable t) {
			// Failures are only printed, and finally recycles the TypedArray in every case. The
			// corner string is saved first so it can be parsed after recycling.
			t.printStackTrace();
		} finally {
			attributes.recycle();
		}

		r_corners = MiscUtil.GetValueOrDefault(r_corners, "8dp");

		final Thickness parsed = Thickness.TryParse(context, r_corners);
		// When TryParse returns null, the corners set in the constructor stay in place.
		if (parsed != null) {
			this.setCorners(parsed);
		}
	}

	/**
	 * Requests a layout pass, only after a first layout when none is pending, so onLayout can
	 * recompute clipEnabled.
	 */
	public final void requestRelayout() {
		// isInLayout lets a request made during a layout pass go through even though a layout is
		// already flagged.
		if (this.isLaidOut() && (!this.isLayoutRequested() || this.isInLayout())) {
			this.requestLayout();
		}
	}

	@Override public void onLayout(final boolean changed,
									  final int l,
									  final int t,
									  final int r,
									  final int b) {
		super.onLayout(changed, l, t, r, b);

		if (changed || !DebugUtil.IsInEditMode()) {
			// Clipping is on when either clip flag is set and some corner has a radius, meaning
			// the uniform radius is nonzero or the corners differ.
			this.clipEnabled = (this.clipChildren || this.clipToPadding)
							   && ((this.corners.getLeft() != 0) || !this.corners.isUniform());
			this.invalidate();
		}
	}

	@Override public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The size-dependent values that drawBorder and dispatchDraw read are refreshed here. For
		// example, a 200x100 view gives centers of 100 and 50.
		this.borderRect.set(this.halfBorderWidth,
							this.halfBorderWidth,
							w - this.halfBorderWidth,
							h - this.halfBorderWidth);
		this.centerX = w / 2f;
		this.centerY = h / 2f;

		this.invalidate();
	}

	public void setBorderColor(@ColorInt final int color) {
		// borderColor is boxed and is null while a state list is active, so setting a plain color
		// always replaces the list.
		if ((this.borderColor == null) || !this.borderColor.equals(color)) {
			this.borderColor = color;
			this.borderColorList = null;
			this.borderPaint.setColor(this.borderColor);
			this.invalidate();
		}
	}

	public void setBorderWidth(final int borderWidth) {
		if (this.borderWidth != borderWidth) {
			this.borderWidth = borderWidth;
			this.halfBorderWidth = borderWidth / 2f;
			this.borderPaint.setStrokeWidth(borderWidth);
			// getWidth and getHeight are 0 before layout. onSizeChanged sets this rectangle again
			// once the size is known.
			this.borderRect.set(this.halfBorderWidth,
								this.halfBorderWidth,
								this.getWidth() - this.halfBorderWidth,
								this.getHeight() - this.halfBorderWidth);
			this.requestRelayout();
		}
	}

	@Override public void setClipChildren(final boolean clipChildren) {
		// The framework flag is always kept false, so children are clipped only by the custom path
		// in dispatchDraw.
		super.setClipChildren(false);

		if (clipChildren != this.clipChildren) {
			this.clipChildren = clipChildren;
			this.requestRelayout();
		}
	}

	@Override public void setClipToPadding(final boolean clipToPadding) {
		super.setClipToPadding(false);

		if (this.clipToPadding != clipToPadding) {
			this.clipToPadding = clipToPadding;
			this.requestRelayout();
		}
	}

	public void setCorners(final Thickness corners) {
		try {
			this.corners.set(MiscUtil.GetValueOrDefault(corners, new Thickness()));
			this.requestRelayout();
		} catch (final Exception e) {
		}
	}

	/**
	 * Sets the corner radius of this view.
	 *
	 * @param radius corner radius
	 */
	public void setRadius(final int radius) {
		// Negative radii are clamped to 0.
		this.corners.set(Math.max(0, radius));
		this.requestRelayout();
	}

	public void showBorder(final boolean showBorder) {
		if (showBorder != this.borderShown) {
			this.borderShown = showBorder;
			this.invalidate();
		}
	}

	public void setBorderColor(final ColorStateList borderColor) {
		// Nulling the single color makes the list the border's color source.
		this.borderColor = null;
		this.borderColorList = borderColor;

		if (this.borderColorList != null) {
			// The paint takes the color for the current drawable state, falling back to the list's
			// default color. A null list leaves the paint color unchanged.
			final int newColor = this.borderColorList.getColorForState(this.getDrawableState(),
																	   this.borderColorList.getDefaultColor());
			if (this.borderPaint.getColor() != newColor) {
				this.borderPaint.setColor(newColor);
			}
		}

		this.invalidate();
	}

	//region Getter + Setter
	@ColorInt public int getBorderColor() {
		// Returns the resolved paint color, which is the state-specific color when a list is set.
		return this.borderPaint.getColor();
	}

	public ColorStateList getBorderColorList() {
		return this.borderColorList;
	}

	public int getBorderWidth() {
		return this.borderWidth;
	}

	/**
	 * Returns the view's own flags, because the super flags are kept false.
	 */
	@Override public boolean getClipChildren() {
		return this.clipChildren;
	}

	@Override public boolean getClipToPadding() {
		return this.clipToPadding;
	}

	public Thickness getCorners() {
		return this.corners;
	}

	public boolean showsBorder() {
		return this.borderShown;
	}
	//endregion
}
