/*
 * AppCompat check box that keeps its change listener in a field so it can change the checked value
 * without notifying that listener.
 */
package de.quadato.common.views.checkbox;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

@SuppressWarnings("unused")
public class CheckBox extends AppCompatCheckBox {

	/**
	 * Copy of the registered listener, which setCheckedSilently uses to reattach after a silent
	 * change.
	 */
	public OnCheckedChangeListener onCheckedChangeListener;

	public CheckBox(@NonNull Context context) {
		super(context);
	}

	public CheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckBox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Detaches the listener, sets the value, then reattaches the stored listener, so no callback
	 * fires for this change.
	 */
	public void setCheckedSilently(boolean checked) {
		super.setOnCheckedChangeListener(null);
		super.setChecked(checked);
		super.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	@Override
	public void setOnCheckedChangeListener(@Nullable OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
		super.setOnCheckedChangeListener(onCheckedChangeListener);
	}

}
