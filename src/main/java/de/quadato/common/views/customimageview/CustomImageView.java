/*
 * Image view that keeps the drawable it was given apart from the drawable it actually shows, and
 * applies either a single tint color or a tint list to the shown one. Tint settings come from XML
 * attributes in loadAttributes or from the public setters. Each setter stores its value and then
 * calls updateTint, which mutates the given drawable and applies the tint. It hands the result to
 * the superclass only if it differs from the drawable already shown. A single color and a tint
 * list exclude each other: each setter clears the other field, and updateTint checks the color
 * first.
 */
package de.quadato.common.views.customimageview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import de.quadato.common.R;

import java.util.Objects;

public class CustomImageView extends AppCompatImageView {
    /**
     * Drawable exactly as passed to setImageDrawable or built by setImageBitmap; identity with
     * this reference decides whether a new call does any work.
     */
    public Drawable originalDrawable;
    /**
     * Result of originalDrawable.mutate() with the tint applied, as last passed to the superclass;
     * null when nothing is shown.
     */
    public Drawable displayedDrawable;
    /**
     * Single tint color; null when none was set or when a tint list replaced it.
     */
    public Integer imageTint;
    public ColorStateList tintList;
    public PorterDuff.Mode imageTintMode = PorterDuff.Mode.SRC_IN;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet set) {
        super(context, set);

        loadAttributes(context, set, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomImageView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);

        loadAttributes(context, set, 0);
    }

    public final void loadAttributes(Context context, AttributeSet set, int defStyle) {
        // The TypedArray must be recycled after the last read, which the finally block does even
        // when reading throws.
        TypedArray a = context.obtainStyledAttributes(set, R.styleable.CustomImageView);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Drawable backDrawable = a.getDrawable(R.styleable.CustomImageView_background);
                if (backDrawable != null) {
                    setBackground(backDrawable);
                }
            } else {
                if (a.hasValue(R.styleable.CustomImageView_background)) {
                    // -1 marks a value that is not a resource reference, and such a value is then
                    // ignored on this branch.
                    int backgroundResId = a.getResourceId(R.styleable.CustomImageView_background, -1);
                    if (backgroundResId != -1) {
                        setBackground(AppCompatResources.getDrawable(context, backgroundResId));
                    }
                }
            }

            // The attribute is read as a single color only when no color state list comes back, so
            // at most one of tintList and imageTint is set here.
            ColorStateList tintList = a.getColorStateList(R.styleable.CustomImageView_android_tint);
            if (tintList == null) {
                if (a.hasValue(R.styleable.CustomImageView_android_tint)) {
                    imageTint = a.getColor(R.styleable.CustomImageView_android_tint, 0xffffff);
                }
            } else {
                this.tintList = tintList;
            }

            // -1 means the attribute is absent, which leaves imageTintMode at its field default;
            // any unlisted value falls back to SRC_IN.
            int tintModeInt = a.getInt(R.styleable.CustomImageView_android_tintMode, -1);
            if (tintModeInt != -1) {
                // values of the android:tintMode attribute enum
                switch (tintModeInt) {
                    case 3:
                        imageTintMode = PorterDuff.Mode.SRC_OVER;
                        break;
                    case 5:
                        imageTintMode = PorterDuff.Mode.SRC_IN;
                        break;
                    case 9:
                        imageTintMode = PorterDuff.Mode.SRC_ATOP;
                        break;
                    case 14:
                        imageTintMode = PorterDuff.Mode.MULTIPLY;
                        break;
                    case 15:
                        imageTintMode = PorterDuff.Mode.SCREEN;
                        break;
                    case 16:
                        imageTintMode = PorterDuff.Mode.ADD;
                        break;
                    default:
                        imageTintMode = PorterDuff.Mode.SRC_IN;
                        break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }
    }

    /**
     * Loads non-zero resources through {@link ContextCompat}.
     *
     * @param backgroundResId resource to set
     */
    @Override
    public void setBackgroundResource(int backgroundResId) {
        // Zero goes to the superclass, which removes the background; any other id is resolved to a
        // drawable here.
        if (backgroundResId == 0) {
            super.setBackgroundResource(backgroundResId);
        } else {
            setBackground(ContextCompat.getDrawable(getContext(), backgroundResId));
        }
    }

    /**
     * Sets given drawable as a image content.
     *
     * @param drawable drawable to set
     */
    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        // Passing the same instance again skips the tint work, while setImageDrawable(null) after
        // a drawable still reaches updateTint and clears the view.
        if (this.originalDrawable != drawable) {
            this.originalDrawable = drawable;
            if (updateTint()) {
                postInvalidate();
            }
        }
    }

    /**
     * Set the view's image tint color
     * As with {@link #setImageTintList(ColorStateList)},
     * the color mode will be set to {@link PorterDuff.Mode#SRC_IN} by default.
     *
     * @param color A color {@link ColorInt}
     */
    public void setImageTint(@ColorInt int color) {
        // Compares the boxed field with the new color, so repeating a color is a no-op; after a
        // tint list, imageTint is null and any color counts as new.
        if (!Objects.equals(this.imageTint, color)) {
            this.tintList = null;
            this.imageTint = color;
            if (updateTint()) {
                postInvalidate();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setImageTintList(@Nullable ColorStateList tintList) {
        // Clearing imageTint is required because updateTint checks the single color first and
        // would otherwise keep applying it.
        if (!Objects.equals(this.tintList, tintList)) {
            this.tintList = tintList;
            this.imageTint = null;
            if (updateTint()) {
                postInvalidate();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setImageTintMode(PorterDuff.Mode tintMode) {
        // A null mode is rejected rather than stored, because updateTint passes imageTintMode
        // straight to setColorFilter and setTintMode.
        if (tintMode == null) {
            throw new IllegalArgumentException("mode is null");
        }
        if (tintMode != this.imageTintMode) {
            this.imageTintMode = tintMode;
            if (updateTint()) {
                postInvalidate();
            }
        }
    }

    /**
     * Returns true only when the shown drawable instance changed and was handed to the superclass.
     * Example: a drawable is shown and setImageDrawable(null) is called. originalDrawable is null
     * but displayedDrawable is not, so drawableToDisplay stays null and differs from the shown
     * one. The superclass gets null and the result is true. With both null the method returns
     * false at once. A tint change on the same mutated instance is applied in place and returns
     * false.
     */
    public boolean updateTint() {
        Drawable drawableToDisplay = null;
        if (originalDrawable != null) {
            // mutate() keeps the tint from spreading to other drawables that share the same
            // constant state.
            drawableToDisplay = originalDrawable.mutate();
            if (imageTint != null) {
                // Up to and including Lollipop the single color goes in as a color filter with the
                // chosen mode; later versions use the drawable's own tint and tint mode.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    drawableToDisplay.setColorFilter(imageTint, imageTintMode);
                } else {
                    drawableToDisplay.setTintMode(imageTintMode);
                    drawableToDisplay.setTint(imageTint);
                }
            } else if (tintList != null) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    DrawableCompat.setTintList(drawableToDisplay, tintList);
                } else {
                    drawableToDisplay.setTintList(tintList);
                }
            } else if (displayedDrawable == drawableToDisplay) {
                // Only a tint cleared on the shown drawable is reset; a new drawable keeps its own.
                drawableToDisplay.setColorFilter(null);
                DrawableCompat.setTintList(drawableToDisplay, null);
            }
        } else if (displayedDrawable == null) {
            return false;
        }
        if (displayedDrawable != drawableToDisplay) { //this will also be true when setImageDrawable(null) was called
            displayedDrawable = drawableToDisplay;
            super.setImageDrawable(drawableToDisplay);
            return true;
        }
        return false;
    }

    @Nullable
    public Drawable getCurrentDrawable() {
        // getCurrent gives the drawable for the current state, such as the active child of a state
        // list, rather than the container.
        return displayedDrawable == null ? null : displayedDrawable.getCurrent();
    }

    @Override
    @Nullable
    public Drawable getDrawable() {
        // Returns the mutated, tinted drawable, not the one passed in; getOriginalDrawable returns
        // that one.
        return displayedDrawable;
    }

    @ColorInt
    @Nullable
    public Integer getImageTint() {
        return imageTint;
    }

    @Nullable
    @Override
    public ColorStateList getImageTintList() {
        return tintList;
    }

    @Override
    public PorterDuff.Mode getImageTintMode() {
        return imageTintMode;
    }

    @Nullable
    public Drawable getOriginalDrawable() {
        return originalDrawable;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Each call wraps the bitmap in a new BitmapDrawable, so the identity check in
        // setImageDrawable passes every time, even for the same bitmap.
        setImageDrawable(new BitmapDrawable(getResources(), bm));
    }
}
