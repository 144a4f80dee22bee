/*
 * A LinearLayout that holds a checked flag, shows it to drawables as state_checked and tints its
 * own background. Each background given to it is stored in backgroundDrawable; with a tint colour
 * or list and a mode, applyBackgroundTint mutates and tints it before passing it to the base
 * class, so each later tint or mode change works from the stored drawable. setChecked refreshes
 * the drawable state and calls two listeners, the public one and the widget listener set through
 * CompoundViewGroup, with notifyingChecked stopping nested notifications. The flag is kept across
 * instance-state saving through SavedState. Construction reads the tint mode, the tint and the
 * checked start state from attributes.
 */
package de.quadato.common.views.checkablelayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import de.quadato.common.R;
import de.quadato.common.util.MiscUtil;

/**
 * &#064;attr ref android:checked
 */
public class CompoundLinearLayout extends LinearLayout implements Checkable, CompoundViewGroup {
    /**
     * Merged into the drawable state by onCreateDrawableState while checked.
     */
    public static final int[]                CHECKED_STATE_SET = {android.R.attr.state_checked};
    public              ColorStateList       backgroundTintList;
    /**
     * The background as last given to setBackgroundDrawable, kept so that tint changes can be
     * applied to it again.
     */
    public              Drawable             backgroundDrawable;
    /**
     * Mode for applying #backgroundTintList to #backgroundDrawable
     */
    public @Nullable PorterDuff.Mode     backgroundTintMode = PorterDuff.Mode.SRC_IN;
    /**
     * When both this and backgroundTintList are set, this colour is used.
     */
    public              Integer              backgroundTintColor;
    public              OnCheckedChangeListener onCheckedChangeListener;
    public boolean                 checked;
    public OnCheckedChangeListener widgetListener;
    /**
     * True only while setChecked is calling the listeners.
     */
    public boolean                 notifyingChecked;

    public CompoundLinearLayout(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public CompoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public CompoundLinearLayout(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        initAttributes(context, attrs, style);
    }

    public final void initAttributes(final Context c, AttributeSet attrs, int style) {
        TypedArray a = null;
        try {
            a = c.obtainStyledAttributes(attrs, R.styleable.CompoundLinearLayout, style, 0);
            // -1 means the attribute is absent, and the field keeps its SRC_IN default.
            int backgroundTintModeIndex = a.getInt(R.styleable.CompoundRelativeLayout_backgroundTintMode, -1);
            if (backgroundTintModeIndex != -1) {
                // Each listed value maps to the mode in its case, and any other value falls back
                // to SRC_IN.
                switch (backgroundTintModeIndex) {
                    case 3:
                        backgroundTintMode = PorterDuff.Mode.SRC_OVER;
                        break;
                    case 5:
                        backgroundTintMode = PorterDuff.Mode.SRC_IN;
                        break;
                    case 9:
                        backgroundTintMode = PorterDuff.Mode.SRC_ATOP;
                        break;
                    case 14:
                        backgroundTintMode = PorterDuff.Mode.MULTIPLY;
                        break;
                    case 15:
                        backgroundTintMode = PorterDuff.Mode.SCREEN;
                        break;
                    case 16:
                        backgroundTintMode = PorterDuff.Mode.ADD;
                        break;
                    default:
                        backgroundTintMode = PorterDuff.Mode.SRC_IN;
                }
            }
            if (a.hasValue(R.styleable.CompoundRelativeLayout_backgroundTint)) {
                ColorStateList backgroundTintList = a.getColorStateList(R.styleable.CompoundRelativeLayout_backgroundTint);
                if (backgroundTintList == null) {
                    // fall back to a single colour
                    if (a.hasValue(R.styleable.ImageButton_android_tint)) {
                        // The single colour is only used when the attribute gives no colour list.
                        int backgroundTintColor = a.getColor(R.styleable.CompoundRelativeLayout_backgroundTint, 0xffffff);
                        this.backgroundTintColor = backgroundTintColor;
                    }
                } else {
                    this.backgroundTintList = backgroundTintList;
                }
                // Runs only when a tint attribute is present; without a stored background it
                // applies no tint.
                applyBackgroundTint();
            }
            // The flag starts false, so both false paths change nothing and notify no listener.
            if (a.hasValue(R.styleable.CompoundLinearLayout_android_checked)) {
                setChecked(a.getBoolean(R.styleable.CompoundLinearLayout_android_checked, false));
            } else {
                setChecked(false);
            }
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    /**
     * Without a tint source or a mode, sets the stored background again as it is, applying no
     * tint, and returns. Returns early without a stored background. Tint is
     * applied to a mutated drawable so other users of the same resource are not tinted. A single
     * colour wins over the list.
     */
    public final void applyBackgroundTint() {
        if ((backgroundTintList == null && backgroundTintColor == null) || backgroundTintMode == null) {
            super.setBackgroundDrawable(backgroundDrawable);
            return;
        }
        final Drawable background = backgroundDrawable;
        if (background == null) { return; }
        Drawable copy = background.mutate();
        if (backgroundTintColor != null) {
            // Up to Lollipop a single colour goes in as a colour filter and a list through
            // DrawableCompat.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                copy.setColorFilter(backgroundTintColor, backgroundTintMode);
            } else {
                copy.setTintMode(backgroundTintMode);
                copy.setTint(backgroundTintColor);
            }
        } else {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                DrawableCompat.setTintList(copy, backgroundTintList);
            } else {
                copy.setTintList(backgroundTintList);
            }
        }
        super.setBackgroundDrawable(copy);
        // Posted so a redraw follows even when this runs off the UI thread.
        postInvalidate();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that state_checked fits when merged.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState. setChecked here calls the listeners
        // only when the restored value differs from the current one.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setChecked(savedState.checked);
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.checked = checked;
        return ss;
    }

    @Override
    public boolean performClick() {
        // Toggles before the inherited performClick, so click listeners already see the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        backgroundDrawable = background;
        // A null background is cleared at once and needs no tint.
        if (backgroundDrawable == null) {
            super.setBackgroundDrawable(null);
            postInvalidate();
        } else {
            applyBackgroundTint();
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        if (this.getContext() != null) {
            // Routed through setBackground, which reaches the overridden setBackgroundDrawable, so
            // the loaded drawable is stored and tinted.
            setBackground(ContextCompat.getDrawable(this.getContext(), resid));
        } else {
            super.setBackgroundResource(resid);
        }
    }

    /**
     * The colour replaces any list. With null here and no list, applyBackgroundTint sets the
     * stored background again without applying a tint.
     */
    public void setBackgroundTintColor(Integer color) {
        this.backgroundTintList = null;
        this.backgroundTintColor = color;
        applyBackgroundTint();
        postInvalidate();
    }

    @Override
    public void setBackgroundTintList(@Nullable ColorStateList tint) {
        // The list replaces any single colour; with a null list and no colour, the stored
        // background is set again with no tint.
        this.backgroundTintColor = null;
        this.backgroundTintList = tint;
        applyBackgroundTint();
        postInvalidate();
    }

    @Override
    public void setBackgroundTintMode(@Nullable PorterDuff.Mode tintMode) {
        PorterDuff.Mode mode = MiscUtil.GetValueOrDefault(tintMode, PorterDuff.Mode.SRC_IN);
        // An unchanged mode returns without tinting again.
        if (mode == backgroundTintMode) { return; }
        backgroundTintMode = mode;
        applyBackgroundTint();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // refreshDrawableState leads to onCreateDrawableState, which adds or drops state_checked.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();

            // Avoid infinite recursions if setChecked() is called from a listener
            if (notifyingChecked) {
                return;
            }

            notifyingChecked = true;
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(this, this.checked);
            }
            if (widgetListener != null) {
                widgetListener.onCheckedChanged(this, this.checked);
            }
            notifyingChecked = false;
        }
    }

    @Override
    public void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        // Kept apart from the public listener, so both can be set and each change reaches both.
        widgetListener = listener;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        onCheckedChangeListener = l;
    }

    public static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        public boolean checked;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            // Must read in the same order that writeToParcel writes: the super state first, then
            // this int, with 1 for checked.
            checked = (in.readInt() == 1);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(checked ? 1 : 0);
        }
    }
}
