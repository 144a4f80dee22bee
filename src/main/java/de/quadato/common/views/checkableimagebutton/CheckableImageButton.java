/*
 * An image button that holds a checked flag and shows one of two drawables, the checked or the
 * unchecked one. Construction creates the flag as false and sets a fixed background resource, then
 * reads XML attributes that may replace the background, set both drawables, the enabled flag, the
 * scale type and the start state. A click toggles the flag. setChecked swaps the shown drawable
 * through updateDisplayedDrawable and calls the one registered listener, while setCheckedSilently
 * skips the listener. Tint is kept as one colour or as a colour list, and each setter clears the
 * other and tints both drawables again.
 */
package de.quadato.common.views.checkableimagebutton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Checkable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import de.quadato.common.R;
import de.quadato.common.views.imagebutton.ImageButton;

import java.util.concurrent.atomic.AtomicBoolean;

public class CheckableImageButton extends ImageButton implements Checkable {

    /**
     * Indexed by the integer read from android:scaleType in setAttributes, so the order must
     * follow that attribute's enum values; 3, for example, gives FIT_CENTER.
     */
    public static final ImageView.ScaleType[] SCALE_TYPES = {
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
    };

    public static final String TAG = CheckableImageButton.class.getSimpleName();

    /**
     * Assigned in each constructor before init, because init reaches setChecked and isChecked,
     * which read it.
     */
    public final AtomicBoolean checked;
    public Drawable                        checkedDrawable;
    /**
     * After setImageTint or setImageTintList, at most one of this and tintColor3 is non-null.
     */
    public ColorStateList tintList2;
    public       Integer             tintColor3;
    public OnCheckedChangeListener checkedChangeListener;
    public Drawable                        uncheckedDrawable;

    public CheckableImageButton(Context context) {
        super(context);
        checked = new AtomicBoolean(false);
        init(context, null, 0);
    }

    public CheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        checked = new AtomicBoolean(false);
        init(context, attrs, 0);
    }

    public CheckableImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        checked = new AtomicBoolean(false);
        init(context, attrs, defStyle);
    }

    /**
     * Pushes the view's current drawable state into d and redraws only when setState reports that
     * the drawable's look changed.
     */
    private void updateStatefulDrawable(Drawable d) {
        if (d == null) {
            return;
        }

        if (d.isStateful()) {
            if (d.setState(this.getDrawableState())) {
                this.invalidateDrawable(d);
            }
        }
    }

    public void dispatchCheckedChanged() {
        // Read once into a local, so the null check and the call use the same listener.
        final OnCheckedChangeListener listener = checkedChangeListener;
        if (listener != null) {
            listener.onCheckedChanged(this, this.isChecked());
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        // swallow generic motion events while disabled
        return isEnabled() ? super.dispatchGenericMotionEvent(ev) : true;
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        updateStatefulDrawable(getBackground());
        updateStatefulDrawable(uncheckedDrawable);
        // Both drawables get the state, not just the shown one, so the hidden one is already
        // current when a toggle swaps it in.
        updateStatefulDrawable(checkedDrawable);
    }

    public final void init(Context c, AttributeSet attrs, int defStyle) {
        // Runs before setAttributes so that an XML background can still replace this default.
        setBackgroundResource(R.drawable.style_control_togglebutton);
        setAttributes(c, attrs, defStyle);
    }

    public final void updateDisplayedDrawable() {
        Drawable newDrawable;
        if (isChecked()) {
            newDrawable = checkedDrawable;
        } else {
            newDrawable = uncheckedDrawable;
        }

        // Compared by identity, so setting the same drawable again does nothing; a null drawable
        // clears the image.
        if (getDrawable() != newDrawable) {
            setImageDrawable(newDrawable);
        }
    }

    public final void applyTint(Drawable drawable) {
        // Does nothing without a drawable, a tint source or a tint mode. A single colour is used
        // ahead of the list.
        if (drawable != null && (this.tintList2 != null || this.tintColor3 != null) && getImageTintMode() != null) {
            if (tintColor3 != null) {
                // Up to Lollipop the colour goes in as a colour filter and the list goes through
                // DrawableCompat; later versions use the drawable's own tint calls.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    //noinspection deprecation
                    drawable.setColorFilter(tintColor3, getImageTintMode());
                } else {
                    drawable.setTintMode(getImageTintMode());
                    drawable.setTint(tintColor3);
                }
            } else {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    DrawableCompat.setTintList(drawable, tintList2);
                } else {
                    drawable.setTintList(tintList2);
                }
            }
        }
    }

    public final void setAttributes(final Context c, AttributeSet attrs, int style) {
        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.CheckableImageButton);

        try {
            Drawable bg = a.getDrawable(R.styleable.CheckableImageButton_android_background);

            Drawable checkedSrc = a.getDrawable(R.styleable.CheckableImageButton_checkedSrc);
            Drawable uncheckedSrc = a.getDrawable(R.styleable.CheckableImageButton_uncheckedSrc);

            boolean enabled = a.getBoolean(R.styleable.CheckableImageButton_android_enabled, true);
            setEnabled(enabled);

            // -1 means the attribute is absent, and the scale type is then left alone.
            int scaletype = a.getInt(R.styleable.CheckableImageButton_android_scaleType, -1);
            if (scaletype >= 0) {
                setScaleType(SCALE_TYPES[scaletype]);
            }

            boolean checked = a.getBoolean(R.styleable.CheckableImageButton_android_checked, false);

            if (bg != null) {
                setBackgroundDrawable(bg);
            }

            if (checkedSrc != null) {
                // The drawables are stored before setChecked so that the swap uses them.
                setCheckedImageDrawable(checkedSrc);
            }

            if (uncheckedSrc != null) {
                setUnCheckedImageDrawable(uncheckedSrc);
            }

            setChecked(checked);
            // Needed because setChecked does nothing when the flag already matches: with the
            // default false, setChecked(false) would leave no drawable shown.
            updateDisplayedDrawable();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Runs on success and after a caught error, so the TypedArray is always returned.
            a.recycle();
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked.get();
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean performClick() {
        // Toggles instead of calling the inherited performClick, and always reports the click as
        // handled.
        toggle();
        return true;
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    @Override
    public void setChecked(boolean check) {
        // Only a real change redraws and notifies, so setting the same value twice fires the
        // listener once.
        if (checked.get() != check) {
            checked.set(check);
            updateDisplayedDrawable();
            invalidate();

            dispatchCheckedChanged();
        }
    }

    public void setCheckedImageDrawable(Drawable d) {
        this.checkedDrawable = d;
        // Only refreshes state and redraws when this drawable is the one that the current flag
        // selects. It does not swap the shown image; updateDisplayedDrawable or a change of state
        // does that.
        if (isChecked()) {
            if (d != null) {
                updateStatefulDrawable(d);
            }
            invalidate();
        }
    }

    public void setCheckedSilently(boolean check) {
        // like setChecked, but without notifying the listener
        if (checked.get() != check) {
            checked.set(check);
            updateDisplayedDrawable();
            invalidate();
        }
    }

    @Override
    public void setImageTint(int color) {
        // The colour replaces any list, and both drawables are tinted again, the one not shown as
        // well.
        this.tintColor3 = color;
        this.tintList2 = null;
        applyTint(this.checkedDrawable);
        applyTint(this.uncheckedDrawable);
        postInvalidate();
    }

    @Override
    public void setImageTintList(ColorStateList tint) {
        this.tintList2 = tint;
        tintColor3 = null;
        applyTint(this.checkedDrawable);
        applyTint(this.uncheckedDrawable);
        postInvalidate();
    }

    @Override
    public void setImageTintMode(PorterDuff.Mode mode) {
        // Null or an unchanged mode returns without tinting again.
        if (mode == null || mode == getImageTintMode()) {
            return;
        }

        super.setImageTintMode(mode);
        applyTint(this.checkedDrawable);
        applyTint(this.uncheckedDrawable);
        postInvalidate();
    }

    public void setUnCheckedImageDrawable(Drawable d) {
        uncheckedDrawable = d;
        if (!isChecked()) {
            if (d != null) {
                updateStatefulDrawable(d);
            }
            invalidate();
        }
    }

    public void setOnCheckedChangedListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    @Override
    public void setPressed(boolean pressed) {
        // A disabled button never shows as pressed.
        super.setPressed(pressed && isEnabled());
    }

    @Override
    public void toggle() {
        // setChecked already redraws on a change, and this call redraws once more either way.
        setChecked(!checked.get());
        invalidate();
    }

    public interface OnCheckedChangeListener {

        /**
         * Called from setChecked, and so from toggle and clicks, with the new state; not called
         * from setCheckedSilently.
         */
        void onCheckedChanged(CheckableImageButton checkableImageButton, boolean checked);
    }
}
