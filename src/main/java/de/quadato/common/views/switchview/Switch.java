/*
 * Extends SwitchCompat so that android:checked can be used with two-way data binding. The binding
 * adapters set the state through setCheckedSilently, so the ordinary checked-change listener is
 * not fired, while the inverse binding listener is still told about the change so the bound value
 * is read back through GetChecked. The listener passed to setOnCheckedChangeListener is kept in a
 * field so it can be detached and then re-attached around a silent update.
 */
package de.quadato.common.views.switchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

@SuppressWarnings({"unused", "MissingSuperCall"})
public class Switch extends SwitchCompat
{
	public InverseBindingListener inverseBindingListener;
	// Kept so that setCheckedSilently can attach this listener again after setting it to null on
	// the superclass.
	public CompoundButton.OnCheckedChangeListener checkedChangeListener;
	
	public Switch(Context context) {
		super(context);
	}
	
	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	// When the bound value already matches the current state, nothing happens, so no change
	// callback is sent. This stops a silent update from starting another binding round: a true
	// value pushed to a switch that is already true ends here.
	@BindingAdapter("android:checked")
	public static void SetChecked(final Switch view, final boolean checked) {
		if (view != null)
			if (checked != view.isChecked())
				view.setCheckedSilently(checked);
	}
	
	@BindingAdapter("checkedSilently")
	public static void SetCheckedSilently(final Switch view, final boolean checked) {
		if (view != null)
			if (checked != view.isChecked())
				view.setCheckedSilently(checked);
	}
	
	// Binding calls this after the android:checkedAttrChanged event to read the new value back
	// into the bound property.
	@InverseBindingAdapter(attribute = "android:checked", event = "android:checkedAttrChanged")
	public static boolean GetChecked(@NonNull final Switch view) {
		return view.isChecked();
	}
	
	@BindingAdapter("android:checkedAttrChanged")
	public static void SetChecked(final Switch view, final InverseBindingListener listener) {
		if (view != null)
			view.setCheckedInverseBindingListener(listener);
	}
	
	private void setCheckedInverseBindingListener(@Nullable final InverseBindingListener inverseBindingListener) {
		this.inverseBindingListener = inverseBindingListener;
	}
	
	@Override
	public boolean isChecked() {
		return super.isChecked();
	}
	
	@SuppressWarnings("unused")
	@Override
	public void setOnCheckedChangeListener(@Nullable final OnCheckedChangeListener listener) {
		this.checkedChangeListener = listener;
		super.setOnCheckedChangeListener(listener);
	}
	
	// Used for user toggles, so the normal listener fires through super and the binding is told
	// afterwards.
	@Override
	public void setChecked(final boolean checked) {
		super.setChecked(checked);
		if (inverseBindingListener != null)
			inverseBindingListener.onChange();
	}
	
	/**
	 * Sets the check-state of this view without notifying the checked-change listener.
	 *
	 * @param checked true to check the view
	 */
	@SuppressWarnings("WeakerAccess")
	public void setCheckedSilently(boolean checked) {
		// Save state with listeners disabled
		super.setOnCheckedChangeListener(null);
		// The listener is null at this point, so only the state changes.
		super.setChecked(checked);
		// Restore the listener and notify the inverse binding listener
		super.setOnCheckedChangeListener(checkedChangeListener);
		if (inverseBindingListener != null)
			inverseBindingListener.onChange();
	}
	
}
