/*
 * Tints a ProgressBar's indeterminate and progress drawables with either a single color or a
 * ColorStateList. The constructors capture the drawables the ProgressBar set up and read the color
 * attribute. Tinting is applied when the view attaches to a window and again whenever a setColor
 * call changes the color. At most one of the two color fields is set: a single color clears the
 * list, and a list clears the single color.
 */
package de.quadato.common.views.colorprogressbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import de.quadato.common.R;

/**
 * A simple {@link android.widget.ProgressBar} tinter. Sets a color to {@link
 * android.widget.ProgressBar#getIndeterminateDrawable()} and {@link
 * android.widget.ProgressBar#getProgressDrawable()}.
 */
public class ColorProgressBar extends ProgressBar {
	/**
	 * Captured once during construction. Every applyTint re-tints these captured drawables.
	 */
	public Drawable indeterminateDrawable;
	public Drawable progressDrawable;

	/**
	 * tintDrawable uses _color when it is non-null and falls back to _tintList otherwise.
	 */
	@ColorInt @Nullable public Integer _color;
	@Nullable public ColorStateList _tintList;

	public ColorProgressBar(final Context context) {
		super(context);
		this.cacheDrawables(context);
		this.readAttributes(context, null, 0);
	}

	public ColorProgressBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.cacheDrawables(context);
		this.readAttributes(context, attrs, 0);
	}

	public ColorProgressBar(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.cacheDrawables(context);
		this.readAttributes(context, attrs, defStyle);
	}

	public final void cacheDrawables(final Context context) {
		this.indeterminateDrawable = super.getIndeterminateDrawable();
		this.progressDrawable = super.getProgressDrawable();
	}

	public final void readAttributes(final Context context, final AttributeSet attrs, final int defStyle) {
		// When the attribute yields no state list, a single color is read instead, defaulting to
		// the colorAccent resource.
		final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorProgressBar);
		try {
			final ColorStateList colorStateList = typedArray.getColorStateList(R.styleable.ColorProgressBar_color);
			if (colorStateList == null) {
				this._color = typedArray.getColor(R.styleable.ColorProgressBar_color,
												  ContextCompat.getColor(context, R.color.colorAccent));
			} else {
				this._tintList = colorStateList;
			}
		} catch (final Throwable t) {
			t.printStackTrace();
		} finally {
			typedArray.recycle();
		}
	}

	public final Drawable tintDrawable(final Drawable drawable) {
		// mutate keeps the tint from spreading to other drawables that share the same constant
		// state.
		final Drawable local = drawable.mutate();
		if (this._color != null) {
			// On Lollipop and older, a single color is applied as an SRC_IN color filter and a
			// list goes through DrawableCompat. Newer versions use setTint or setTintList.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
				local.setColorFilter(this._color, PorterDuff.Mode.SRC_IN);
			} else {
				local.setTint(this._color);
			}
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
			DrawableCompat.setTintList(local, this._tintList);
		} else {
			local.setTintList(this._tintList);
		}
		return local;
	}

	public final void applyTint() {
		// Throws when neither color is set, for example after setColor is given a null list.
		if ((this._tintList == null) && (this._color == null)) {
			throw new RuntimeException("The world needs colors!");
		}

		if (this.indeterminateDrawable != null) {
			this.setIndeterminateDrawable(this.tintDrawable(this.indeterminateDrawable));
		}

		if (this.progressDrawable != null) {
			this.setProgressDrawable(this.tintDrawable(this.progressDrawable));
		}

		// postInvalidate can be called off the UI thread.
		this.postInvalidate();
	}

	@Override public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The color read from attributes first takes effect here, once the view is attached.
		this.applyTint();
	}

	/**
	 * Sets custom color to {@link android.widget.ProgressBar#getIndeterminateDrawable()} and {@link
	 * android.widget.ProgressBar#getProgressDrawable()}
	 *
	 * @param color the color
	 */
	public void setColor(@ColorInt final int color) {
		// The null check runs before _color is unboxed for comparison, and an unchanged color
		// skips re-tinting.
		if ((this._color == null) || (color != this._color)) {
			this._color = color;
			this._tintList = null;
			this.applyTint();
		}
	}

	// region Getter/Setter

	@Override public synchronized void setIndeterminate(final boolean indeterminate) {
		super.setIndeterminate(indeterminate);
	}

	/**
	 * Sets custom colors to {@link android.widget.ProgressBar#getIndeterminateDrawable()} and {@link
	 * android.widget.ProgressBar#getProgressDrawable()}
	 */
	public void setColor(final ColorStateList color) {
		// The comparison is by reference, so a distinct list with the same colors still re-applies
		// the tint.
		if (color != this._tintList) {
			this._color = null;
			this._tintList = color;
			this.applyTint();
		}
	}

	@ColorInt public int getColor() {
		// With only a list set, its default color is returned. Otherwise _color is unboxed.
		if ((this._color == null) && (this._tintList != null)) {
			return this._tintList.getDefaultColor();
		}
		return this._color;
	}

	@Nullable public ColorStateList getColorStateList() {
		return this._tintList;
	}
	//endregion
}
