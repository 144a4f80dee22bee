/*
 * Makes a LinearLayoutCompat act as a single clickable button: the layout is clickable, its
 * children never take focus, and it gets a pressable background unless XML supplies one.
 * applyAttributes reads the background, orientation and enabled state from XML, recycles the typed
 * array, and only then applies the orientation and background.
 */
package de.quadato.common.views.buttonlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.LinearLayoutCompat;

import de.quadato.common.R;

public class LinearButtonLayout extends LinearLayoutCompat {
    public final void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinearButtonLayout);
        Drawable bg = null;
        // -1 marks an absent or unreadable orientation, so the inherited orientation is kept.
        int orientation = -1;
        try {
            bg = a.getDrawable(R.styleable.LinearButtonLayout_android_background);
            orientation = a.getInt(R.styleable.LinearButtonLayout_android_orientation, -1);
            // Enabled defaults to true when the attribute is not given.
            setEnabled(a.getBoolean(R.styleable.LinearButtonLayout_android_enabled, true));
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }
        if (orientation >= 0) {
            setOrientation(orientation);
        }
        // Falls back to the default pressable drawable when XML gives no background or reading it
        // failed.
        if (bg == null) {
            setBackground(AppCompatResources.getDrawable(context, R.drawable.checkable_pressable_transparent));
        } else {
            setBackground(bg);
        }
    }

    public LinearButtonLayout(Context context) {
        super(context);
        setClickable(true);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Without attributes, the default background is set directly.
        setBackground(AppCompatResources.getDrawable(context, R.drawable.checkable_pressable_transparent));
    }

    public LinearButtonLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context,attrs);
        setClickable(true);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        applyAttributes(context, attrs, 0);
    }

    public LinearButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        applyAttributes(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
    }
}
