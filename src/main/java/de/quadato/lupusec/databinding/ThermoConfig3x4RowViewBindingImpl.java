/*
 * Keeps a thermostat row in step with three observed inputs: a ThermoConfig, a SensorDataProvider
 * and an ObservableBoolean tracking flag. The setters and the field-change callbacks only set bits
 * in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits, derives
 * texts, switch states and a bar value, and writes each view only when one of its inputs is dirty.
 * Bits above 0x1000 are set during executeBindings itself to record which side of each conditional
 * was taken, so a getter is read only when its result is needed. Each change to mDirtyFlags after
 * construction is made under a lock on this binding.
 */
package de.quadato.lupusec.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.scalelayout.ScaleLayout;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.types.profile.settings.dashboard.thermoconfig.ThermoConfig;
import de.quadato.lupusec.views.verticalshutterbar.VerticalShutterBar;

import java.util.Locale;

public class ThermoConfig3x4RowViewBindingImpl extends ThermoConfig3x4RowViewBinding {

	@Nullable
	public static final ViewDataBinding.IncludedLayouts includedLayouts = null;
	@Nullable
	public static final SparseIntArray viewsWithIds;

	static {
		// Views reached only by id get slots 8 to 17 of the array that mapBindings fills; slots 0
		// to 7 hold the bound views that the constructor casts and untags.
		viewsWithIds = new SparseIntArray();
		viewsWithIds.put(R.id.imgInfo, 8);
		viewsWithIds.put(R.id.sclSetpoint, 9);
		viewsWithIds.put(R.id.sclSchedule, 10);
		viewsWithIds.put(R.id.col1Guideline, 11);
		viewsWithIds.put(R.id.col2Guideline, 12);
		viewsWithIds.put(R.id.col3Guideline, 13);
		viewsWithIds.put(R.id.row1GuidelineBottom, 14);
		viewsWithIds.put(R.id.row2GuidelineTop, 15);
		viewsWithIds.put(R.id.row2GuidelineBottom, 16);
		viewsWithIds.put(R.id.row3GuidelineTop, 17);
	}

	// Bits 0x1-0x800 mark changed variables and fields, 0x1000 a full rebind; higher bits are branch flags
	public long mDirtyFlags = -1L;

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// 0x1000 is part of every group mask in executeBindings, so the next pass rewrites
			// every view, not just the views whose inputs changed.
			mDirtyFlags = 4096L;
		}
		requestRebind();
	}

	public ThermoConfig3x4RowViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		// 18 is the size of the slot array, indexes 0 to 17.
		this(bindingComponent, root, mapBindings(bindingComponent, root, 18, includedLayouts, viewsWithIds));
	}

	public ThermoConfig3x4RowViewBindingImpl(
		DataBindingComponent bindingComponent,
		View root,
		Object[] bindings
	) {
		// The 3 is the number of observed locals, matching registration slots 0 to 2 used by the
		// setters and onFieldChange.
		super(bindingComponent, root, 3
			, (Guideline) bindings[11]
			, (Guideline) bindings[12]
			, (Guideline) bindings[13]
			, (CustomImageView) bindings[8]
			, (Guideline) bindings[14]
			, (Guideline) bindings[16]
			, (Guideline) bindings[15]
			, (Guideline) bindings[17]
			, (ScaleLayout) bindings[10]
			, (ScaleLayout) bindings[9]
			, (SwitchButton) bindings[5]
			, (SwitchButton) bindings[4]
			, (RelativeButtonLayout) bindings[0]
			, (CustomTextView) bindings[1]
			, (CustomTextView) bindings[6]
			, (CustomTextView) bindings[2]
			, (CustomTextView) bindings[3]
			, (VerticalShutterBar) bindings[7]
			);
		// Tags on the bound views are cleared once the views have been found, and the root is
		// tagged with this binding.
		this.swbSchedule.setTag(null);
		this.swbSetpoint.setTag(null);
		this.thermoRoot.setTag(null);
		this.txtName.setTag(null);
		this.txtSetpoint.setTag(null);
		this.txtStatusMain.setTag(null);
		this.txtStatusSub.setTag(null);
		this.vsbSetpoint.setTag(null);
		setRootTag(root);
		// Starting fully dirty makes the first executeBindings fill every view, even if no
		// variable is ever set.
		invalidateAll();
	}

	@Override
	public boolean setVariable(final int variableId, @Nullable final Object variable)  {
		boolean variableSet = true;
		if (37 == variableId) {
			setConfig((ThermoConfig) variable);
		}
		else if (152 == variableId) {
			setProvider((SensorDataProvider) variable);
		}
		else if (207 == variableId) {
			setTracking((ObservableBoolean) variable);
		}
		else {
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public void setConfig(@Nullable ThermoConfig config) {
		// Registering in slot 0 replaces any earlier config listener, so property changes of the
		// new object reach onFieldChange with localFieldId 0. Bit 0x1 then marks every
		// config-based view dirty.
		updateRegistration(0, config);
		this.mConfig = config;
		synchronized (this) {
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(37);
		super.requestRebind();
	}
	@Override
	public void setProvider(@Nullable SensorDataProvider provider) {
		// Slot 1 and bit 0x2 play the same role for the provider; 0x2 feeds the enabled state of
		// both switches and the bar.
		updateRegistration(1, provider);
		this.mProvider = provider;
		synchronized (this) {
			mDirtyFlags |= 0x2L;
		}
		notifyPropertyChanged(152);
		super.requestRebind();
	}
	@Override
	public void setTracking(@Nullable ObservableBoolean tracking) {
		// Bit 0x4 feeds the setpoint text, the bar value and thumb, and the bar's enabled state.
		updateRegistration(2, tracking);
		this.mTracking = tracking;
		synchronized (this) {
			mDirtyFlags |= 0x4L;
		}
		notifyPropertyChanged(207);
		super.requestRebind();
	}

	@Override
	public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0 :
				return onConfigFieldChange((ThermoConfig) object, fieldId);
			case 1 :
				return onProviderFieldChange((SensorDataProvider) object, fieldId);
			case 2 :
				return onTrackingFieldChange((ObservableBoolean) object, fieldId);
		}
		return false;
	}
	public final boolean onConfigFieldChange(ThermoConfig object, int fieldId) {
		// Field id 0 means the whole config changed and dirties everything via 0x1. Each other
		// listed property id gets its own bit so only dependent views refresh; for example, 0x8
		// feeds only the name text and 0x10 only the main status text. Unlisted ids return false.
		switch (fieldId) {
			case 0: {
				synchronized (this) {
					mDirtyFlags |= 0x1L;
				}
				return true;
			}
			case 129: {
				synchronized (this) {
					mDirtyFlags |= 0x8L;
				}
				return true;
			}
			case 121: {
				synchronized (this) {
					mDirtyFlags |= 0x10L;
				}
				return true;
			}
			case 194: {
				synchronized (this) {
					mDirtyFlags |= 0x20L;
				}
				return true;
			}
			case 174: {
				synchronized (this) {
					mDirtyFlags |= 0x40L;
				}
				return true;
			}
			case 80: {
				synchronized (this) {
					mDirtyFlags |= 0x80L;
				}
				return true;
			}
			case 44: {
				synchronized (this) {
					mDirtyFlags |= 0x100L;
				}
				return true;
			}
			case 162: {
				synchronized (this) {
					mDirtyFlags |= 0x200L;
				}
				return true;
			}
			case 173: {
				synchronized (this) {
					mDirtyFlags |= 0x400L;
				}
				return true;
			}
		}
		return false;
	}
	public final boolean onProviderFieldChange(SensorDataProvider object, int fieldId) {
		switch (fieldId) {
			case 0: {
				synchronized (this) {
					mDirtyFlags |= 0x2L;
				}
				return true;
			}
			// Property 64 sets 0x800, which only the switch and bar enabled groups include.
			case 64: {
				synchronized (this) {
					mDirtyFlags |= 0x800L;
				}
				return true;
			}
		}
		return false;
	}
	public final boolean onTrackingFieldChange(ObservableBoolean object, int fieldId) {
		switch (fieldId) {
			case 0: {
				synchronized (this) {
					mDirtyFlags |= 0x4L;
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			// Copying and clearing under the lock means a change made while this pass runs sets
			// new bits and is handled by the next pass rather than lost.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0L;
		}
		ThermoConfig config = mConfig;
		SensorDataProvider provider = mProvider;
		ObservableBoolean tracking = mTracking;
		boolean barEnabled = true;
		boolean configNotNull;
		String configSubText;
		boolean configNull;
		String configName;
		String configMainText;

		// 0x1fff covers all thirteen change bits; when none is set, every config-derived value
		// stays null or false.
		if ((dirtyFlags & 0x1fffL) != 0L) {
			if ((dirtyFlags & 0x1bc3L) != 0L) {
				configNotNull = config != null;
				// Records whether config is null as a branch bit, so the initialized and enabled
				// reads below know which side of their null test is live.
				if ((dirtyFlags & 0x808001983L) != 0L) {
					if (configNotNull) {
						dirtyFlags |= 0x100000L;
					}
					else {
						dirtyFlags |= 0x80000L;
					}
				}
				if ((dirtyFlags & 0x1041L) != 0L) {
					if (configNotNull) {
						dirtyFlags |= 0x40000000L;
					}
					else {
						dirtyFlags |= 0x20000000L;
					}
				}
				if ((dirtyFlags & 0x1201L) != 0L) {
					if (configNotNull) {
						dirtyFlags |= 0x100000000L;
					}
					else {
						dirtyFlags |= 0x80000000L;
					}
				}
			}
			else {
				configNotNull = false;
			}

			// Each text is read only when its own bit or the full-rebind bit is set; a null config
			// gives null text.
			configSubText = (dirtyFlags & 0x1021L) != 0L && config != null ? config.getSubText() : null;

			if ((dirtyFlags & 0x1009L) != 0L && config != null) {
				configName = config.getName();
			}
			else {
				configName = null;
			}

			if ((dirtyFlags & 0x1011L) != 0L && config != null) {
				configMainText = config.getMainText();
			}
			else {
				configMainText = null;
			}

			// A null config picks the empty-text and zero-bar branches; otherwise 0x800000 and
			// 0x2000000000 ask for the setpoint to be read.
			if ((dirtyFlags & 0x1405L) != 0L) {
				configNull = config == null;
				if (configNull) {
					dirtyFlags |= 0x1000000L;
					dirtyFlags |= 0x4000000000L;
				}
				else {
					dirtyFlags |= 0x800000L;
					dirtyFlags |= 0x2000000000L;
				}
			}
			else {
				configNull = false;
			}
		}
		else {
			configSubText = null;
			configName = null;
			configMainText = null;
			configNotNull = false;
			configNull = false;
		}

		boolean trackingGet;
		// The tracking flag counts as false when the observable is null.
		if ((dirtyFlags & 0x1987L) != 0L) {
			if (tracking != null) {
				trackingGet = tracking.get();
			}
			else {
				trackingGet = false;
			}
			if ((dirtyFlags & 0x10000000000L) != 0L) {
				if (trackingGet) {
					dirtyFlags |= 0x4000L;
				}
				else {
					dirtyFlags |= 0x2000L;
				}
			}
			if ((dirtyFlags & 0x1987L) != 0L) {
				dirtyFlags |= trackingGet ? 0x10000000L : 0x8000000L;
			}
			if ((dirtyFlags & 0x4000000L) != 0L) {
				dirtyFlags |= trackingGet ? 0x400000000L : 0x200000000L;
			}
			if ((dirtyFlags & 0x1185L) != 0L) {
				dirtyFlags |= trackingGet ? 0x1000000000L : 0x800000000L;
			}
		}
		else {
			trackingGet = false;
		}

		float configSetpoint;
		boolean setpointUnset;
		// The setpoint is read only on the non-null config branches; otherwise it defaults to 0.0.
		if ((dirtyFlags & 0x2000800000L) != 0L) {
			if (config != null) {
				configSetpoint = config.getSetpoint();
			}
			else {
				configSetpoint = 0.0F;
			}
			// a setpoint of -1 means that no setpoint is set
			setpointUnset = configSetpoint == -1.0F;
			if ((dirtyFlags & 0x2000000000L) != 0L) {
				if (setpointUnset) {
					dirtyFlags |= 0x4000000L;
				}
				else {
					dirtyFlags |= 0x2000000L;
				}
			}
			if ((dirtyFlags & 0x800000L) != 0L) {
				if (setpointUnset) {
					dirtyFlags |= 0x10000000000L;
				}
				else {
					dirtyFlags |= 0x8000000000L;
				}
			}
		}
		else {
			configSetpoint = 0.0F;
			setpointUnset = false;
		}

		int barValue;
		String setpointText;
		if ((dirtyFlags & 0x8002000000L) != 0L) {
			if (config != null) {
				configSetpoint = config.getSetpoint();
			}
			if ((dirtyFlags & 0x8000000000L) != 0L) {
				// Maps the setpoint to bar steps of half a degree from 5: 21.5 gives round(16.5 *
				// 2) = 33, and 5.0 gives 0.
				barValue = Math.round((configSetpoint - 5.0F) * 2.0F);
			}
			else {
				barValue = 0;
			}
			// Locale.US keeps a dot as the decimal separator, so 21.5 shows as 21.5 followed by a
			// degree sign.
			setpointText = (dirtyFlags & 0x2000000L) != 0L ? String.format(Locale.US, "%.1f\u00b0", configSetpoint) : null;
		}
		else {
			setpointText = null;
			barValue = 0;
		}

		String trackingText;
		// Reads tracking again because this path can be reached when the earlier tracking block
		// did not run.
		if ((dirtyFlags & 0x10004000000L) != 0L) {
			if (tracking != null) {
				trackingGet = tracking.get();
			}
			if ((dirtyFlags & 0x10000000000L) != 0L) {
				if (trackingGet) {
					dirtyFlags |= 0x4000L;
				}
				else {
					dirtyFlags |= 0x2000L;
				}
			}
			if ((dirtyFlags & 0x1987L) != 0L) {
				dirtyFlags |= trackingGet ? 0x10000000L : 0x8000000L;
			}
			if ((dirtyFlags & 0x4000000L) != 0L) {
				dirtyFlags |= trackingGet ? 0x400000000L : 0x200000000L;
			}
			if ((dirtyFlags & 0x1185L) != 0L) {
				dirtyFlags |= trackingGet ? 0x1000000000L : 0x800000000L;
			}
			if ((dirtyFlags & 0x4000000L) != 0L) {
				// With no setpoint, tracking on shows OFF, and tracking off shows whatever the
				// language adapter returns for its key.
				trackingText = trackingGet ? "OFF" : LanguageAdapter.Parse("{EXEC_NULL}");
			}
			else {
				trackingText = null;
			}
		}
		else {
			trackingText = null;
		}

		if ((dirtyFlags & 0x2000000000L) != 0L) {
			// An unset setpoint replaces the formatted value with the tracking text; a set one
			// keeps it.
			if (setpointUnset) {
				setpointText = trackingText;
			}
		}
		else {
			setpointText = null;
		}
		// A null config clears the setpoint text to an empty string.
		String txtSetpointText = (dirtyFlags & 0x1405L) != 0L ? (configNull ? "" : setpointText) : null;

		if ((dirtyFlags & 0x808004000L) != 0L) {
			if ((dirtyFlags & 0x4000L) != 0L) {
				barValue = Math.round(((config != null ? config.getSetpoint() : configSetpoint) - 5.0F) * 2.0F);
			}
			if ((dirtyFlags & 0x808000000L) != 0L) {
				configNotNull = config != null;
				if ((dirtyFlags & 0x808001983L) != 0L) {
					if (configNotNull) {
						dirtyFlags |= 0x100000L;
					}
					else {
						dirtyFlags |= 0x80000L;
					}
				}
				if ((dirtyFlags & 0x1041L) != 0L) {
					if (configNotNull) {
						dirtyFlags |= 0x40000000L;
					}
					else {
						dirtyFlags |= 0x20000000L;
					}
				}
				if ((dirtyFlags & 0x1201L) != 0L) {
					if (configNotNull) {
						dirtyFlags |= 0x100000000L;
					}
					else {
						dirtyFlags |= 0x80000000L;
					}
				}
			}
		}

		// With no setpoint, the bar sits at 24 while tracking is off and keeps the value computed
		// from the setpoint while tracking is on.
		int trackingBarValue = (dirtyFlags & 0x10000000000L) != 0L ? (trackingGet ? barValue : 24) : 0;
		if ((dirtyFlags & 0x800000L) != 0L) {
			if (setpointUnset) {
				barValue = trackingBarValue;
			}
		}
		else {
			barValue = 0;
		}
		// A null config puts the bar at 0.
		int vsbSetpointValue = (dirtyFlags & 0x1405L) != 0L ? (configNull ? 0 : barValue) : 0;

		boolean setpointEnabled = (dirtyFlags & 0x40000000L) != 0L && config != null ? config.getSetpointEnabled() : false;
		boolean scheduleEnabled = (dirtyFlags & 0x100000000L) != 0L && config != null ? config.getScheduleEnabled() : false;
		boolean initialized;
		if ((dirtyFlags & 0x100000L) != 0L && config != null) {
			initialized = config.getInitialized();
		}
		else {
			initialized = false;
		}
		if ((dirtyFlags & 0x808001983L) != 0L) {
			if (!configNotNull) {
				initialized = false;
			}
			if ((dirtyFlags & 0x8001983L) != 0L) {
				dirtyFlags |= initialized ? 0x10000L : 0x8000L;
			}
		}
		else {
			initialized = false;
		}
		// Both switch states fall back to unchecked when config is null or their group is not
		// dirty.
		if ((dirtyFlags & 0x1041L) == 0L || !configNotNull) {
			setpointEnabled = false;
		}
		if ((dirtyFlags & 0x1201L) == 0L || !configNotNull) {
			scheduleEnabled = false;
		}

		long trackingOrInitializedFlags = dirtyFlags & 0x1185L;
		boolean trackingOrInitialized;
		if (trackingOrInitializedFlags != 0L) {
			// The bar thumb needs tracking or an initialized config before the locked check below
			// applies.
			trackingOrInitialized = trackingGet || initialized;
			dirtyFlags |= trackingOrInitialized ? 0x40000L : 0x20000L;
		}
		else {
			trackingOrInitialized = false;
		}

		boolean dashboardLocked;
		if ((dirtyFlags & 0x50000L) != 0L) {
			// A null config counts as not unlocked, so dashboardLocked becomes true.
			dashboardLocked = !(config != null ? config.getDashboardUnlocked() : false);
		}
		else {
			dashboardLocked = false;
		}

		long switchThumbFlags = dirtyFlags & 0x8001983L;
		boolean showSwitchThumb;
		if (switchThumbFlags != 0L) {
			// Switch thumbs show only for an initialized config on a locked dashboard.
			showSwitchThumb = initialized && dashboardLocked;
			dirtyFlags |= showSwitchThumb ? 0x400000L : 0x200000L;
		}
		else {
			showSwitchThumb = false;
		}

		long barThumbFlags = dirtyFlags & 0x1185L;
		// dashboardLocked now serves as the bar thumb flag: true only when the dashboard is locked
		// and the row is tracking or initialized.
		if (barThumbFlags == 0L || !trackingOrInitialized) {
			dashboardLocked = false;
		}

		boolean switchesEnabled;
		if ((dirtyFlags & 0x400000L) != 0L) {
			// Switches are enabled only while their thumbs show and the provider reports no error;
			// a null provider counts as no error.
			switchesEnabled = !(provider != null ? provider.getError() : false);
		}
		else {
			switchesEnabled = false;
		}
		if ((dirtyFlags & 0x8001983L) == 0L || !showSwitchThumb) {
			switchesEnabled = false;
		}

		long barEnabledFlags = dirtyFlags & 0x1987L;
		if (barEnabledFlags != 0L) {
			// While tracking, the bar stays enabled; otherwise it follows the switches.
			if (!trackingGet) {
				barEnabled = switchesEnabled;
			}
		}
		else {
			barEnabled = false;
		}

		// Each view write below runs only when a bit of its group mask is set, and every mask
		// contains 0x1000 so full rebinds reach it.
		if ((dirtyFlags & 0x1201L) != 0L) {
			SwitchButton.SetCheckedSilently(this.swbSchedule, scheduleEnabled);
		}
		if ((dirtyFlags & 0x1181L) != 0L) {
			this.swbSchedule.setShowThumb(showSwitchThumb);
			this.swbSetpoint.setShowThumb(showSwitchThumb);
		}
		if ((dirtyFlags & 0x1983L) != 0L) {
			CellConfigHelper.SetEnabled(this.swbSchedule, switchesEnabled);
			CellConfigHelper.SetEnabled(this.swbSetpoint, switchesEnabled);
		}
		if ((dirtyFlags & 0x1041L) != 0L) {
			SwitchButton.SetCheckedSilently(this.swbSetpoint, setpointEnabled);
		}
		if ((dirtyFlags & 0x1009L) != 0L) {
			TextViewBindingAdapter.setText(this.txtName, configName);
		}
		if ((dirtyFlags & 0x1405L) != 0L) {
			TextViewBindingAdapter.setText(this.txtSetpoint, txtSetpointText);
			CellConfigHelper.Setpoint(this.vsbSetpoint, vsbSetpointValue);
		}
		if ((dirtyFlags & 0x1011L) != 0L) {
			TextViewBindingAdapter.setText(this.txtStatusMain, configMainText);
		}
		if ((dirtyFlags & 0x1021L) != 0L) {
			TextViewBindingAdapter.setText(this.txtStatusSub, configSubText);
		}
		if (barThumbFlags != 0L) {
			this.vsbSetpoint.setShowThumb(dashboardLocked);
		}
		if (barEnabledFlags != 0L) {
			CellConfigHelper.SetEnabled(this.vsbSetpoint, barEnabled);
		}
	}
}
