/*
 * Turns a RelativeLayout into a checkable container whose checked flag is toggled by clicks,
 * exposed as a drawable state for background selectors, and bound two-way through data binding as
 * both "checked" and "unchecked". All state changes go through setCheckedInternal. Changes from
 * setChecked and toggle notify both listeners and the inverse binding listener, while changes from
 * binding adapters notify none of them. The untinted background drawable is stored in a field and
 * re-tinted by applyBackgroundTint whenever the drawable, the tint color or list, or the tint mode
 * changes. The checked flag survives instance state save and restore through SavedState.
 */
package de.quadato.common.views.checkablelayout;

import static android.graphics.PorterDuff.Mode.ADD;
import static android.graphics.PorterDuff.Mode.MULTIPLY;
import static android.graphics.PorterDuff.Mode.SCREEN;
import static android.graphics.PorterDuff.Mode.SRC_ATOP;
import static android.graphics.PorterDuff.Mode.SRC_IN;
import static android.graphics.PorterDuff.Mode.SRC_OVER;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

import de.quadato.common.R;
import de.quadato.common.util.MiscUtil;

@SuppressWarnings("unused")
public class CompoundRelativeLayout extends RelativeLayout implements Checkable, CompoundViewGroup {

	/**
	 * Merged into the drawable state while checked, so selectors with state_checked items match
	 * this layout.
	 */
	public static final int[] CHECKED_STATE_SET = new int[] { android.R.attr.state_checked };

	/**
	 * Written only by setCheckedInternal, so the drawable state and the listeners stay in step
	 * with it.
	 */
	public boolean checked;
	/**
	 * The drawable as it was given, before tinting, kept so a new tint can be applied to it again.
	 */
	public Drawable backgroundDrawable;
	/**
	 * The setters make this and backgroundTintList mutually exclusive, and when both are set,
	 * applyBackgroundTint uses the color.
	 */
	public Integer backgroundTintColor;
	public ColorStateList backgroundTintList;
	@NonNull
	public PorterDuff.Mode backgroundTintMode = SRC_IN;
	public OnCheckedChangeListener onCheckedChangeListener;
	/**
	 * A second listener slot for the CompoundViewGroup contract, so a parent and a user listener
	 * can observe the same layout.
	 */
	public OnCheckedChangeListener onCheckedChangeWidgetListener;

	/**
	 * Guards against re-entry. If a listener calls setChecked during notification, the value and
	 * drawable state still change, but no second round of callbacks fires.
	 */
	public boolean notifying;
	public InverseBindingListener inverseBindingListener;

	public CompoundRelativeLayout(Context context) {
		super(context);
		initFromAttributes(context, null, 0);
	}

	public CompoundRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFromAttributes(context, attrs, 0);
	}

	public CompoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initFromAttributes(context, attrs, defStyleAttr);
	}

	/**
	 * Final because it runs from every constructor.
	 */
	public final void initFromAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		TypedArray a = null;
		try {
			a = context.obtainStyledAttributes(attrs, R.styleable.CompoundRelativeLayout, defStyleAttr, 0);

			// Values follow the android:tintMode enum
			int backgroundTintMode = a.getInt(R.styleable.CompoundRelativeLayout_backgroundTintMode, -1);
			// -1 means the attribute is absent, which keeps the field default SRC_IN. Unlisted
			// values also fall back to SRC_IN.
			if (backgroundTintMode != -1) {
				switch (backgroundTintMode) {
				case 3:
					this.backgroundTintMode = SRC_OVER;
					break;
				case 5:
					this.backgroundTintMode = SRC_IN;
					break;
				case 9:
					this.backgroundTintMode = SRC_ATOP;
					break;
				case 14:
					this.backgroundTintMode = MULTIPLY;
					break;
				case 15:
					this.backgroundTintMode = SCREEN;
					break;
				case 16:
					this.backgroundTintMode = ADD;
					break;
				default:
					this.backgroundTintMode = SRC_IN;
				}
			}
			// A color state list is preferred. The single-color path is only used when no list
			// could be read.
			if (a.hasValue(R.styleable.CompoundRelativeLayout_backgroundTint)) {
				ColorStateList backgroundTintList = a.getColorStateList(R.styleable.CompoundRelativeLayout_backgroundTint);
				if (backgroundTintList == null) {
					if (a.hasValue(R.styleable.ImageButton_android_tint)) {
						this.backgroundTintColor = a.getColor(R.styleable.CompoundRelativeLayout_backgroundTint,
								0x00FFFFFF);
					}
				} else {
					this.backgroundTintList = backgroundTintList;
				}

				applyBackgroundTint();
			}

			// Broadcasts, but listeners cannot be registered yet during construction, so this only
			// sets the flag and refreshes the drawable state. For false nothing happens because
			// the flag already defaults to false.
			setChecked(a.getBoolean(R.styleable.CompoundRelativeLayout_android_checked, false));
		} finally {
			if (a != null) {
				a.recycle();
			}
		}
	}

	/**
	 * Returns early when the value is unchanged. This stops two-way binding from looping: a model
	 * push of true onto a checked view ends here without calling the inverse listener.
	 */
	public final void setCheckedInternal(boolean checked, boolean broadcast) {
		if (this.checked == checked) {
			return;
		}

		this.checked = checked;
		refreshDrawableState();

		if (broadcast) {
			if (notifying) {
				return;
			}
			notifying = true;

			if (onCheckedChangeListener != null) {
				onCheckedChangeListener.onCheckedChanged(this, this.checked);
			}

			if (onCheckedChangeWidgetListener != null) {
				onCheckedChangeWidgetListener.onCheckedChanged(this, this.checked);
			}

			if (inverseBindingListener != null) {
				inverseBindingListener.onChange();
			}

			notifying = false;
		}
	}

	/**
	 * Both binding adapters pass broadcast=false, so values coming from the model do not echo back
	 * through the listeners.
	 */
	@BindingAdapter("checked")
	public static void SetChecked(CompoundRelativeLayout view, boolean checked) {
		if (view != null) {
			view.setCheckedInternal(checked, false);
		}
	}

	@BindingAdapter("unchecked")
	public static void SetUnchecked(CompoundRelativeLayout view, boolean unchecked) {
		if (view != null) {
			view.setCheckedInternal(!unchecked, false);
		}
	}

	/**
	 * "checkedAttrChanged" and "uncheckedAttrChanged" share one field, so whichever adapter runs
	 * last owns the listener.
	 */
	@BindingAdapter("checkedAttrChanged")
	public static void SetChecked(CompoundRelativeLayout view, InverseBindingListener inverseBindingListener) {
		if (view != null) {
			view.setCheckedInverseBindingListener(inverseBindingListener);
		}
	}

	private void setCheckedInverseBindingListener(@Nullable InverseBindingListener inverseBindingListener) {
		this.inverseBindingListener = inverseBindingListener;
	}

	@InverseBindingAdapter(attribute = "checked", event = "checkedAttrChanged")
	public static boolean GetChecked(CompoundRelativeLayout view) {
		return view.isChecked();
	}

	@BindingAdapter("uncheckedAttrChanged")
	public static void SetUnchecked(CompoundRelativeLayout view, InverseBindingListener inverseBindingListener) {
		if (view != null) {
			view.setCheckedInverseBindingListener(inverseBindingListener);
		}
	}

	@InverseBindingAdapter(attribute = "unchecked", event = "uncheckedAttrChanged")
	public static boolean GetUnchecked(CompoundRelativeLayout view) {
		return !view.isChecked();
	}

	/**
	 * The mode check covers calls that happen before this class's field initializers have run,
	 * when backgroundTintMode is still null.
	 */
	public final void applyBackgroundTint() {
		if ((backgroundTintList == null && backgroundTintColor == null) || backgroundTintMode == null) {
			if (backgroundDrawable != null) {
				super.setBackgroundDrawable(backgroundDrawable);
			}
			return;
		}
		if (backgroundDrawable != null) {
			// mutate() gives this view its own drawable state, so tinting it does not change other
			// drawables loaded from the same resource.
			Drawable drawableCopy = backgroundDrawable.mutate();
			if (backgroundTintColor != null) {
				// Up to API 21 a single color is applied as a color filter and a list goes through
				// DrawableCompat. Newer versions use the Drawable tint methods.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
					drawableCopy.setColorFilter(backgroundTintColor, backgroundTintMode);
				} else {
					drawableCopy.setTintMode(backgroundTintMode);
					drawableCopy.setTint(backgroundTintColor);
				}
			} else {
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
					DrawableCompat.setTintList(drawableCopy, backgroundTintList);
				} else {
					drawableCopy.setTintList(backgroundTintList);
				}

			}

			super.setBackgroundDrawable(drawableCopy);
			postInvalidate();
		}
	}

	@Override
	public int[] onCreateDrawableState(final int extraSpace) {
		// Asks for one extra slot to hold state_checked when it is merged in.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked())
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);

		return drawableState;
	}

	@Override
	public void onRestoreInstanceState(Parcelable savedState) {
		// Restoring goes through setChecked, so listeners fire if the saved value differs from the
		// current one.
		final SavedState state = (SavedState) savedState;
		super.onRestoreInstanceState(state.getSuperState());
		this.setChecked(state.checked);
		this.requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		final SavedState state = new SavedState(superState);
		state.checked = this.checked;
		return state;
	}

	@Override
	public boolean onTouchEvent(@NonNull MotionEvent event) {
		// If the superclass did not consume the event, an enabled view takes a single-pointer
		// ACTION_DOWN and clicks at once. Returning true keeps the rest of the gesture, and the
		// toggle happens on press rather than on release.
		boolean result = super.onTouchEvent(event);
		if (!result) {
			if (event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1 && isEnabled()) {
				result = true;
				performClick();
			}
		}
		return result;
	}

	@SuppressLint("MissingSuperCall")
	@Override
	public boolean performClick() {
		// Toggles before the superclass runs the click listener, so that listener already sees the
		// new state.
		toggle();
		return super.performClick();
	}

	@Override
	public void setBackgroundDrawable(Drawable backgroundDrawable) {
		this.backgroundDrawable = backgroundDrawable;
		if (backgroundDrawable == null) {
			super.setBackgroundDrawable(null);
			postInvalidate();
		} else {
			// A non-null drawable is shown only through applyBackgroundTint, which tints it when a
			// tint is set.
			applyBackgroundTint();
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void setBackgroundResource(@DrawableRes int resid) {
		if (getContext() != null) {
			// Goes through setBackground so the override below stores the drawable and tints it.
			setBackground(ContextCompat.getDrawable(getContext(), resid));
		} else {
			super.setBackgroundResource(resid);
		}
	}

	public void setBackgroundTintColor(Integer backgroundTintColor) {
		// Clearing the list makes the color the active tint. setBackgroundTintList does the
		// reverse.
		this.backgroundTintList = null;
		this.backgroundTintColor = backgroundTintColor;
		applyBackgroundTint();
		postInvalidate();
	}

	@Override
	public void setBackgroundTintList(@Nullable ColorStateList backgroundTintList) {
		this.backgroundTintColor = null;
		this.backgroundTintList = backgroundTintList;
		applyBackgroundTint();
		postInvalidate();
	}

	@Override
	public void setBackgroundTintMode(@Nullable PorterDuff.Mode backgroundTintMode) {
		// A null mode resets to SRC_IN, and the tint is reapplied only when the mode actually
		// changes.
		backgroundTintMode = MiscUtil.GetValueOrDefault(backgroundTintMode, SRC_IN);
		if (backgroundTintMode != this.backgroundTintMode) {
			this.backgroundTintMode = backgroundTintMode;
			applyBackgroundTint();
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		setCheckedInternal(checked, true);
	}

	@Override
	public void setOnCheckedChangeWidgetListener(@Nullable OnCheckedChangeListener onCheckedChangeWidgetListener) {
		this.onCheckedChangeWidgetListener = onCheckedChangeWidgetListener;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}

	@Override
	public void toggle() {
		setCheckedInternal(!checked, true);
	}

	@SuppressWarnings("WeakerAccess")
	public static class SavedState extends View.BaseSavedState {

		public boolean checked;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		public SavedState(Parcel in) {
			super(in);
			checked = in.readInt() == 1;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(checked ? 1 : 0);
		}

		@SuppressWarnings("hiding")
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

	}

}
