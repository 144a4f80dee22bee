/*
 * Makes a RelativeLayout act as a single clickable button whose children never take focus, using a
 * background from XML or a default pressable drawable. Every constructor leads to the
 * three-argument one, which applies the attributes first and then sets clickable and blocks
 * descendant focus.
 */
package de.quadato.common.views.buttonlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import de.quadato.common.R;

public class RelativeButtonLayout extends RelativeLayout {
	public RelativeButtonLayout(Context context) {
		this(context, null);
	}

	public RelativeButtonLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RelativeButtonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyAttributes(context, attrs, defStyleAttr);
		setClickable(true);
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	}

	public final void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RelativeButtonLayout);
		try {
			// hasValue tells an absent attribute from a present one, and the default drawable is
			// used only when the attribute is absent.
			if(a.hasValue(R.styleable.RelativeButtonLayout_android_background)) {
				setBackground(a.getDrawable(R.styleable.RelativeButtonLayout_android_background));
			} else {
				setBackground(AppCompatResources.getDrawable(context, R.drawable.checkable_pressable_transparent));
			}
			// Enabled defaults to true when the attribute is not given.
			setEnabled(a.getBoolean(R.styleable.RelativeButtonLayout_android_enabled, true));
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			a.recycle();
		}
	}

	@Override
	public void setEnabled(boolean value) {
		super.setEnabled(value);
	}
}
