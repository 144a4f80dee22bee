package de.quadato.common.views.switchbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.BindingAdapter;

import de.quadato.common.R;
import de.quadato.common.types.ThumbView;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.customimageview.CustomImageView;

/**
 * A custom switch view that is a user interfaces element which combines all components required for the setup of <br>
 * functions like on/off or left/right radio buttons.
 */
public class SwitchButton extends LinearLayoutCompat implements View.OnClickListener, Checkable, ThumbView
{
	
	public final CheckedChangeListener       checkedChangeListener = new CheckedChangeListener();
	public final InnerClickListener          innerClickListener    = new InnerClickListener();
	public final int                         maxWidth;
	public final int                         maxHeight;
	public final float                       thumbPadding;
	
	public CustomImageView                   leftButton;
	public CustomImageView                   rightButton;
	public boolean                           showThumb;
	public View                              activeLayout;
	public View                              inactiveLayout;
	/**
	 * Holds the checked state: isChecked reads it and setChecked writes it, while the two thumb
	 * layouts only mirror it.
	 */
	public ToggleButton                      hiddenToggle;
	
	@SuppressWarnings("unused")
	public SwitchButton(Context context) {
		this(context, null);
	}
	
	public SwitchButton(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SwitchButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		maxHeight = Integer.MAX_VALUE;
		maxWidth = Integer.MAX_VALUE;
		showThumb = true;
		thumbPadding = 2f;
		init(context, attrs, defStyleAttr);
	}
	
	/**
	 * Initializes the object for a new switch view.
	 *
	 * @param context The context of the control.
	 * @param attrs   The attributes set.
	 */
	public final void init(Context context, @Nullable final AttributeSet attrs, int defStyleAttr) {
		// The inflated layout must contain buttonSwitchRoot and tbnhidden, because both are used
		// below without a null check; the other views may be absent.
		LayoutInflater.from(context)
					  .inflate(R.layout.switchbutton, this);
		final View root = this.findViewById(R.id.buttonSwitchRoot);
		// Children cannot take focus, so focus and clicks land on this view and the inner root.
		this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		activeLayout = this.findViewById(R.id.layoutActive);
		inactiveLayout = this.findViewById(R.id.layoutInactive);
		hiddenToggle = this.findViewById(R.id.tbnhidden);
		leftButton = this.findViewById(R.id.btnLeft);
		rightButton = this.findViewById(R.id.btnRight);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
		setOnClickListener(this);
		// Clicks on this view go through onClick and clicks on the inner root go through
		// InnerClickListener. Both end in toggle, which does nothing while disabled.
		root.setOnClickListener(innerClickListener);
		
		final TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
		boolean checked = false;
		try {
			// If reading fails, the error is printed and checked stays false while showThumb keeps
			// its default of true.
			checked = attributeArray.getBoolean(R.styleable.SwitchButton_android_checked, false);
			showThumb = attributeArray.getBoolean(R.styleable.SwitchButton_showThumb, true);
		} catch (final Throwable e) {
			e.printStackTrace();
		} finally {
			attributeArray.recycle();
		}
		// The thumb mode is applied before the state so that setChecked can tell whether the
		// layouts need updating.
		setShowThumb(showThumb);
		setClipChildren(false);
		setClipToPadding(false);
		// The toggle gets its initial state before the listener is attached, so the value from the
		// layout reaches no listener.
		hiddenToggle.setChecked(checked);
		setChecked(checked);
		hiddenToggle.setOnCheckedChangeListener(checkedChangeListener);
	}
	
	@Override
	public void onClick(View v) {
		this.toggle();
		invalidate();
	}
	
	@Override
	public boolean isChecked() {
		return hiddenToggle.isChecked();
	}
	
	@Override
	public void onLayout(boolean c, int l, int t, int r, int b) {
		super.onLayout(c, l, t, r, b);
		// Requests a redraw after every layout pass.
		invalidate();
	}
	
	@Override
	public void setChecked(boolean checked) {
		// With the thumb hidden, only the toggle state changes and both layouts stay invisible.
		if (showThumb) {
			if (checked) {
				if (inactiveLayout != null)
					inactiveLayout.setVisibility(INVISIBLE);
				if (activeLayout != null)
					activeLayout.setVisibility(VISIBLE);
			} else {
				if (activeLayout != null)
					activeLayout.setVisibility(INVISIBLE);
				if (inactiveLayout != null)
					inactiveLayout.setVisibility(VISIBLE);
			}
			postInvalidate();
		}
		// The toggle fires its listener only when the state actually changes, and
		// CheckedChangeListener forwards it only while the switch is enabled.
		hiddenToggle.setChecked(checked);
	}
	
	/**
	 * Allows to change the checked state of this instance silently. The attached listeners won't be notified.
	 *
	 * @param checked The new checked state.
	 */
	@BindingAdapter("checkedSilently")
	public static void SetCheckedSilently(SwitchButton view, boolean checked) {
		if (view != null)
			view.setCheckedSilently(checked);
	}
	
	/**
	 * Allows to change the checked state of this instance silently. The attached listeners won't be notified.
	 *
	 * @param checked The new checked state.
	 */
	public void setCheckedSilently(boolean checked) {
		// Invalidates only if a visibility really changed, so repeated binding calls with the same
		// value cause no redraw.
		boolean needsInvalidate = false;
		if (showThumb) {
			// Update thumb
			if (checked) {
				if (inactiveLayout != null && inactiveLayout.getVisibility() != INVISIBLE) {
					inactiveLayout.setVisibility(INVISIBLE);
					needsInvalidate = true;
				}
				if (activeLayout != null && activeLayout.getVisibility() != VISIBLE) {
					activeLayout.setVisibility(VISIBLE);
					needsInvalidate = true;
				}
			} else {
				if (activeLayout != null && activeLayout.getVisibility() != INVISIBLE) {
					activeLayout.setVisibility(INVISIBLE);
					needsInvalidate = true;
				}
				if (inactiveLayout != null && inactiveLayout.getVisibility() != VISIBLE) {
					inactiveLayout.setVisibility(VISIBLE);
					needsInvalidate = true;
				}
			}
		}
		if (needsInvalidate)
			postInvalidate();
		// Update hidden toggle
		hiddenToggle.setOnCheckedChangeListener(null);
		// The listener is detached around this call so that the custom listener is not notified.
		hiddenToggle.setChecked(checked);
		hiddenToggle.setOnCheckedChangeListener(checkedChangeListener);
	}
	
	/**
	 * Set the enabled state of this SwitchButton.
	 *
	 * @param enabled True if this view is enabled, false otherwise.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (leftButton != null)
			leftButton.setEnabled(enabled);
		if (rightButton != null)
			rightButton.setEnabled(enabled);
	}
	
	@Override
	public void toggle() {
		// Only toggle checks isEnabled; setChecked called directly still changes the state.
		if (this.isEnabled())
			this.setChecked(!isChecked());
	}
	
	@SuppressWarnings("unused")
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.checkedChangeListener.setListener(listener);
	}
	
	/**
	 * Indicates whether the thumb is shown on the swirch view.
	 *
	 * @return true if the thumb is shown; false otherwise.
	 */
	@SuppressWarnings("unused")
	@Override
	public boolean isThumbShown() {
		return showThumb;
	}
	
	/**
	 * Shows or hides the thumb on the switchview.
	 *
	 * @param showThumb true to show the thumb; false otherwise.
	 */
	@SuppressWarnings("unused")
	@Override
	public void setShowThumb(boolean showThumb) {
		this.showThumb = showThumb;
		if (showThumb) {
			// Makes the layouts match the current state without notifying the listener.
			this.setCheckedSilently(isChecked());
		} else {
			if (inactiveLayout != null)
				inactiveLayout.setVisibility(INVISIBLE);
			if (activeLayout != null)
				activeLayout.setVisibility(INVISIBLE);
			postInvalidate();
		}
	}
	
	/**
	 * Interface definition for a callback to be invoked when the checked state changed.
	 */
	@SuppressWarnings("unused")
	@FunctionalInterface
	public interface OnCheckedChangeListener
	{
		/**
		 * Called when the checked state of the SwitchButton has changed to the provided state.
		 *
		 * @param button    The SwitchButton whose state has changed.
		 * @param isChecked The new checked state of switchButton.
		 */
		void onCheckedChanged(SwitchButton button, boolean isChecked);
	}
	
	/**
	 * Custom checked-change listener for the buttons.
	 */
	public static class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener
	{
		/** The custom checked-change listener for the button. */
		public OnCheckedChangeListener listener;
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Finds the owning SwitchButton by walking up from the toggle. Changes on a disabled
			// switch are dropped, including programmatic ones.
			final SwitchButton switchButton = ViewUtil.GetParentViewOfType(SwitchButton.class, buttonView);
			if (switchButton != null && switchButton.isEnabled()) {
				if (listener != null)
					// Notify the custom listener
					listener.onCheckedChanged(switchButton, isChecked);
			}
		}
		
		/**
		 * Sets the custom listener for this custom wrapper.
		 *
		 * @param listener The listener that should be attached.
		 */
		@SuppressWarnings("WeakerAccess")
		public void setListener(OnCheckedChangeListener listener) {
			this.listener = listener;
		}
	}
	
	/**
	 * Custom click listener for the layout.
	 */
	public static class InnerClickListener implements OnClickListener
	{
		@Override
		public void onClick(@NonNull View view) {
			// Resolves the enclosing SwitchButton from the clicked view; clicks outside one are
			// ignored.
			final SwitchButton switchButton = ViewUtil.GetParentViewOfType(SwitchButton.class, view);
			if (switchButton != null)
				switchButton.toggle();
		}
	}
}
