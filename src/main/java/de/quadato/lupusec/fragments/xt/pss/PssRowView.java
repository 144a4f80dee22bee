/*
 * Builds and drives one control row for a sensor. init inflates a base row into the description's
 * container, then adds detail parts to the description's details layout depending on which
 * SensorType properties the sensor owns: colour, colour temperature, presets, dimmer, duration bar
 * or an edit button. User input from the switch, the door lock slider, buttons, pickers and bars
 * becomes command or toast events posted on the default EventBus. The nested listeners share
 * observable drag flags and preview values with the row binding, and a delayed
 * ClearTrackingRunnable resets them after a drag ends. init has to run before the row is attached
 * or gets input, since it creates the observables and listeners the other members use.
 */
package de.quadato.lupusec.fragments.xt.pss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;

import de.quadato.common.Strings;
import de.quadato.common.collections.databinding.ObservableString;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.types.EnableScrollView;
import de.quadato.common.types.HueColor;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.doorlockview.DoorlockView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapterevents.SensorPssColorEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssColorTemperatureEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssDimmerEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssDoorlockEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssLawnMowerControlScheduleEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSwitchEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSwitchForEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssTriggerEvent;
import de.quadato.lupusec.databinding.ListRowPssBinding;
import de.quadato.lupusec.databinding.ListRowPssPartDimmerBinding;
import de.quadato.lupusec.databinding.ListRowPssPartHueBinding;
import de.quadato.lupusec.databinding.ListRowPssPartHueColorAndTempBinding;
import de.quadato.lupusec.databinding.ListRowPssPartHueColorBinding;
import de.quadato.lupusec.databinding.ListRowPssPartHueColorpresetsBinding;
import de.quadato.lupusec.databinding.ListRowPssPartSequenceBinding;
import de.quadato.lupusec.types.DoorlockAction;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.views.colorpickerview.ColorPickerView;
import de.quadato.lupusec.views.dimmerbar.DimmerBar;
import de.quadato.lupusec.views.kelvinpickerview.KelvinPickerView;
import de.quadato.lupusec.views.timebar.TimeBar;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;

/**
 * Row view whose constructor only forwards to PssRow; all child views and listeners are set up
 * later in init. The class itself listens to the on/off switch, the door lock slider and the plain
 * buttons, and turns each into an event.
 */
@SuppressLint("ViewConstructor")
final class PssRowView extends PssRow implements SwitchButton.OnCheckedChangeListener, DoorlockView.OnCheckedChangeListener, View.OnClickListener {
	/**
	 * Selectable durations in seconds, indexed by the time bar position and by sequenceValue;
	 * there are 23 entries, so valid indices run from 0 to 22. Index 0 is zero seconds, which the
	 * callers treat as no duration. Index 18 is 3600 seconds, the start value for Gardena devices.
	 */
	public final static int[] sequenceSeconds = {0, 5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 300, 600, 900, 1200, 1500, 1800, 3600, 7200, 10800, 14400, 28800};

	/**
	 * Binding of the base row, created in init; onClick reads the current sensor data back from it
	 * for the lawn mower schedule button.
	 */
	public ListRowPssBinding rowBinding;
	/**
	 * Set while the user drags the dimmer or a colour or temperature picker and bound into the row
	 * layout; forced back to false on attach and detach so a drag cut short there cannot leave
	 * them set.
	 */
	public ObservableBoolean isDimmerTracking, isColorTracking;
	/**
	 * Index into sequenceSeconds for the duration used by the Gardena switch and the lawn mower
	 * mowing button; starts at 18 for Gardena devices and 0 otherwise, and is also handed to the
	 * sequence part binding.
	 */
	public ObservableInt sequenceValue;
	/**
	 * Shared by every preset button; init creates it before any preset part is inflated, because
	 * inflateColorPresets reads this field.
	 */
	public PresetClickListener presetClickListener;
	/**
	 * Countdown text shown while the door lock slider is held; emptied when the hold is released
	 * or accepted.
	 */
	public ObservableString doorlockText;
	/**
	 * Whether the sensor owns the Gardena property; it switches the on/off switch and the time bar
	 * to their duration-based behaviour.
	 */
	public boolean isGardena;

	public PssRowView(@NonNull final Context context, @NonNull final ISensorData sensorData) {
		super(context, sensorData);
	}

	/**
	 * Inflates the four-button preset part unattached, binds the sensor data and lets
	 * presetClickListener handle both short and long clicks on each button. The listener comes
	 * from the field, so this must run after init has assigned it; called earlier, the buttons
	 * would get a null listener. The caller adds the returned root to the details layout.
	 */
	public final View inflateColorPresets(@NonNull ISensorData sensorData) {
		ListRowPssPartHueColorpresetsBinding colorPresetsBinding = DataBindingUtil.inflate(
				LayoutInflater.from(getContext()),
				R.layout.list_row_pss_part_hue_colorpresets, null, false);
		colorPresetsBinding.setSensorData(sensorData);
		colorPresetsBinding.imbPreset1.setOnClickListener(presetClickListener);
		colorPresetsBinding.imbPreset1.setOnLongClickListener(presetClickListener);
		colorPresetsBinding.imbPreset2.setOnClickListener(presetClickListener);
		colorPresetsBinding.imbPreset2.setOnLongClickListener(presetClickListener);
		colorPresetsBinding.imbPreset3.setOnClickListener(presetClickListener);
		colorPresetsBinding.imbPreset3.setOnLongClickListener(presetClickListener);
		colorPresetsBinding.imbPreset4.setOnClickListener(presetClickListener);
		colorPresetsBinding.imbPreset4.setOnLongClickListener(presetClickListener);
		return colorPresetsBinding.getRoot();
	}

	/**
	 * Creates all observable state and listeners, then builds the row. The base row is inflated
	 * straight into the container, while most detail parts are inflated unattached and then added
	 * to the details layout with 20 dp bottom, left and right margins and no top margin. Order
	 * matters: presetClickListener must exist before a preset part is inflated, and colour parts
	 * are added before the dimmer part so they sit above it.
	 */
	@Override
	public void init(@NonNull final Context context, @NonNull final ISensorData sensorData, @NonNull final PssRowDescription pssDescription) {
		View parent;
		// The checks are independent, so one device can own several; a dimmable smart light, for
		// example, gets a colour part and a dimmer part.
		final boolean isDoorlockDevice = SensorType.DoorlockProperty.isOwnedBy(sensorData);
		final boolean isColorDevice = SensorType.SmartLightProperty.isOwnedBy(sensorData);
		final boolean isDimmerDevice = SensorType.LevelProperty.isOwnedBy(sensorData);
		isGardena = SensorType.GardenaProperty.isOwnedBy(sensorData);
		isDimmerTracking = new ObservableBoolean(false);
		isColorTracking = new ObservableBoolean(false);
		// Gardena devices start at index 18 (3600 seconds) because their time bar cannot go below
		// 1; other devices start at 0, meaning no duration.
		sequenceValue = new ObservableInt(isGardena ? 18 : 0);
		// -1 means no dimmer drag is in progress; ClearTrackingRunnable sets this value back to -1
		// after a drag.
		final ObservableInt dimmerTrackingValue = new ObservableInt(-1);
		// Shared by the colour and the temperature listener, which both write a preview colour
		// into it and share isColorTracking.
		final ObservableInt colorTrackingValue = new ObservableInt(0);
		// Time bar index while the bar is dragged, -1 otherwise.
		final ObservableInt sequenceTracking = new ObservableInt(-1);
		doorlockText = new ObservableString("");

		// The listeners keep only the sensor id and the shared observables, not this view, and
		// post events keyed by that id.
		final DimmerValueChangedListener dimmerValueChangedListener = new DimmerValueChangedListener(sensorData.getSensorId(), isDimmerTracking, dimmerTrackingValue);
		final KelvinChangedListener kelvinChangedListener = new KelvinChangedListener(sensorData.getSensorId(), isColorTracking, colorTrackingValue);
		final ColorChangedListener colorChangedListener = new ColorChangedListener(sensorData.getSensorId(), isColorTracking, colorTrackingValue);
		presetClickListener = new PresetClickListener(sensorData.getSensorId());

		// attachToRoot is true, so the row becomes a child of the container at once.
		rowBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.list_row_pss, pssDescription.getContainer(), true);
		rowBinding.setIsDimmerTracking(isDimmerTracking);
		rowBinding.setIsColorTracking(isColorTracking);
		rowBinding.setColorTrackingValue(colorTrackingValue);
		rowBinding.setDimmerTrackingValue(dimmerTrackingValue);
		rowBinding.setSensorData(sensorData);
		rowBinding.setDoorlockText(doorlockText);
		rowBinding.setProvider(SensorDataProvider.GetInstance());
		// This view handles the switch, the door lock and the plain buttons; onClick tells the
		// buttons apart by view id.
		rowBinding.swbSwitch.setOnCheckedChangeListener(this);
		rowBinding.dlvDoorlock.setCheckedChangeListener(this);
		rowBinding.trbTrigger.setOnClickListener(this);
		rowBinding.imgHue.setOnClickListener(this);
		rowBinding.imbLawnMowerHome.setOnClickListener(this);
		rowBinding.imbLawnMowerMowing.setOnClickListener(this);
		rowBinding.imbLawnMowerSchedule.setOnClickListener(this);

		// Colour parts exist only for dimmable smart lights; a smart light without the level
		// property gets none of them.
		if (isDimmerDevice) {
			if (isColorDevice) {
				// At most one colour layout is chosen: colour plus ambience gives the combined
				// picker, then colour only, then ambience only; a smart light with neither flag
				// gets no colour part.
				if (sensorData.getIsHueColor() && sensorData.getIsHueAmbience()) {
					// The combined picker starts in colour mode unless the current colour is a
					// colour temperature; a null current colour counts as colour.
					final ObservableBoolean isColorSelected = new ObservableBoolean(sensorData.getCurrentColor() == null || !sensorData.getCurrentColor().isColorTemperature());
					final ListRowPssPartHueColorAndTempBinding colorAndTempBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.list_row_pss_part_hue_color_and_temp, null, false);
					colorAndTempBinding.setSensorData(sensorData);
					colorAndTempBinding.setProvider(SensorDataProvider.GetInstance());
					colorAndTempBinding.setColorSelected(isColorSelected);
					colorAndTempBinding.copHueColor.setOnColorChangeListener(colorChangedListener);
					colorAndTempBinding.kpvColor.setOnValueChangeListener(kelvinChangedListener);

					parent = colorAndTempBinding.getRoot();
					LinearLayout.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// 20 dp converted to pixels for the device density; the same spacing is used
					// for every detail part.
					int margin = ViewUtil.DpToPx(context, 20);
					layoutParams.bottomMargin = margin;
					layoutParams.leftMargin = margin;
					layoutParams.rightMargin = margin;

					pssDescription.getDetails().addView(parent, layoutParams);

					// Presets appear only when the sensor has a preset list, placed right under
					// the picker.
					if (sensorData.getColorPresets() != null) {
						final View colorPresetsContainer = inflateColorPresets(sensorData);
						layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						margin = ViewUtil.DpToPx(context, 20);
						layoutParams.bottomMargin = margin;
						layoutParams.leftMargin = margin;
						layoutParams.rightMargin = margin;
						pssDescription.getDetails().addView(colorPresetsContainer, layoutParams);
					}
				} else if (sensorData.getIsHueColor()) {
					final ListRowPssPartHueColorBinding colorBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.list_row_pss_part_hue_color, null, false);
					colorBinding.setSensorData(sensorData);
					colorBinding.setProvider(SensorDataProvider.GetInstance());
					colorBinding.copHueColor.setOnColorChangeListener(colorChangedListener);

					parent = colorBinding.getRoot();
					LinearLayout.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					int margin = ViewUtil.DpToPx(context, 20);
					layoutParams.bottomMargin = margin;
					layoutParams.leftMargin = margin;
					layoutParams.rightMargin = margin;
					pssDescription.getDetails().addView(parent, layoutParams);

					if (sensorData.getColorPresets() != null) {
						final View colorPresetsContainer = inflateColorPresets(sensorData);
						layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						margin = ViewUtil.DpToPx(context, 20);
						layoutParams.bottomMargin = margin;
						layoutParams.leftMargin = margin;
						layoutParams.rightMargin = margin;
						pssDescription.getDetails().addView(colorPresetsContainer, layoutParams);
					}
				} else if (sensorData.getIsHueAmbience()) {
					final ListRowPssPartHueBinding hueBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.list_row_pss_part_hue, null, false);
					hueBinding.setSensorData(sensorData);
					hueBinding.setProvider(SensorDataProvider.GetInstance());
					hueBinding.kpvColor.setOnValueChangeListener(kelvinChangedListener);

					parent = hueBinding.getRoot();
					LinearLayout.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					int margin = ViewUtil.DpToPx(context, 20);
					layoutParams.bottomMargin = margin;
					layoutParams.leftMargin = margin;
					layoutParams.rightMargin = margin;
					pssDescription.getDetails().addView(parent, layoutParams);

					if (sensorData.getColorPresets() != null) {
						final View colorPresetsContainer = inflateColorPresets(sensorData);
						layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						margin = ViewUtil.DpToPx(context, 20);
						layoutParams.bottomMargin = margin;
						layoutParams.leftMargin = margin;
						layoutParams.rightMargin = margin;
						pssDescription.getDetails().addView(colorPresetsContainer, layoutParams);
					}
				}
			}

			// Every dimmable device gets the dimmer bar, after any colour and preset part.
			ListRowPssPartDimmerBinding dimmerBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.list_row_pss_part_dimmer, null, false);
			dimmerBinding.setSensorData(sensorData);
			dimmerBinding.setProvider(SensorDataProvider.GetInstance());

			parent = dimmerBinding.getRoot();
			LinearLayout.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			final int margin = ViewUtil.DpToPx(context, 20);
			layoutParams.bottomMargin = margin;
			layoutParams.leftMargin = margin;
			layoutParams.rightMargin = margin;
			// The dimmer listener posts only user changes and keeps the drag preview up to date.
			dimmerBinding.dibDimmer.setOnValueChangedListener(dimmerValueChangedListener);

			pssDescription.getDetails().addView(parent, layoutParams);
		}
		// Door locks get only the empty part with an edit button, never the duration bar.
		if (isDoorlockDevice) {
			// With attachToRoot true, inflate returns the details layout itself, so parent here is
			// that container and findViewById searches all of it, returning the first
			// imbGotoSensorEdit it finds there.
			parent = LayoutInflater.from(context).inflate(R.layout.list_row_pss_part_empty, pssDescription.getDetails(), true);
			ImageButton imbGotoSensorEdit = parent.findViewById(R.id.imbGotoSensorEdit);
			if (imbGotoSensorEdit != null) {
				imbGotoSensorEdit.setOnClickListener(this);
			}
		} else {
			// Devices that are not always off get the time bar for switching on for a chosen
			// duration.
			if (!sensorData.isAlwaysOff()) {
				ListRowPssPartSequenceBinding sequenceBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.list_row_pss_part_sequence, null, false);
				// Gardena bars start at index 1, so zero seconds cannot be picked; the maximum
				// index 22 is 28800 seconds.
				sequenceBinding.tibSequence.setMinValue(isGardena ? 1 : 0);
				sequenceBinding.tibSequence.setMaxValue(sequenceSeconds.length - 1);
				sequenceBinding.setSensorData(sensorData);
				sequenceBinding.setTrackingSequence(sequenceTracking);
				sequenceBinding.setSequenceValue(sequenceValue);
				// For non-Gardena devices this listener posts a timed switch-on as soon as the
				// user picks a non-zero duration; for Gardena devices it only tracks the position.
				final TimeValueChangedListener timeValueChangedListener = new TimeValueChangedListener(sensorData.getSensorId(), sequenceTracking, isGardena);
				sequenceBinding.tibSequence.setOnValueChangedListener(timeValueChangedListener);
				sequenceBinding.imbGotoSensorEdit.setOnClickListener(this);

				parent = sequenceBinding.getRoot();
				LinearLayout.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				final int margin = ViewUtil.DpToPx(context, 20);
				layoutParams.bottomMargin = margin;
				layoutParams.leftMargin = margin;
				layoutParams.rightMargin = margin;
				pssDescription.getDetails().addView(parent, layoutParams);
			} else {
				// Always-off devices get an edit button only if they own the period property;
				// otherwise no detail part is added.
				final boolean isPeriodDevice = SensorType.PeriodProperty.isOwnedBy(sensorData);

				if (isPeriodDevice) {
					// Inflated unattached here, unlike the door lock branch, so parent is the
					// part's own root and the margins apply when it is added.
					parent = LayoutInflater.from(context).inflate(R.layout.list_row_pss_part_empty, null, false);
					ImageButton imbGotoSensorEdit = parent.findViewById(R.id.imbGotoSensorEdit);
					if (imbGotoSensorEdit != null) {
						imbGotoSensorEdit.setOnClickListener(this);
					}

					LinearLayout.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					int margin = ViewUtil.DpToPx(context, 20);
					layoutParams.bottomMargin = margin;
					layoutParams.leftMargin = margin;
					layoutParams.rightMargin = margin;
					pssDescription.getDetails().addView(parent, layoutParams);
				}
			}
		}
	}

	/**
	 * Clears both drag flags whenever the row is attached, so it starts without any drag preview.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		isDimmerTracking.set(false);
		isColorTracking.set(false);
	}

	/**
	 * Called while the door lock slider is held. A progress of 3200 or more accepts the hold;
	 * anything less only updates the countdown. The number shown is (3000 - progress) / 1000 + 1,
	 * with integer division truncating toward zero: progress 0 shows 4, 1500 shows 2, 2500 shows
	 * 1, and 3100 gives -100 / 1000 = 0, so it still shows 1.
	 */
	@Override
	public boolean onAcceptLongCheck(@NonNull DoorlockView doorlockView, int progress) {
		if (progress >= 3200) {
			return true;
		}
		doorlockText.set(Strings.Get(R.string.pss_doorlock_opening_fmt, (3000 - progress) / 1000 + 1));
		return false;
	}

	/**
	 * Turns off scrolling in the nearest EnableScrollView ancestor while the slider is dragged, so
	 * the scroll view does not take the gesture; onEndDrag turns it back on.
	 */
	@Override
	public void onBeginDrag(@NonNull final DoorlockView doorlockView) {
		EnableScrollView parentScrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, PssRowView.this);
		if (parentScrollView != null) {
			parentScrollView.setScrollingEnabled(false);
		}
	}

	/**
	 * Non-Gardena switches post a plain on/off event. Gardena devices switch on for the duration
	 * at sequenceValue and show it in a long toast; switching off is a plain off event.
	 */
	@Override
	public void onCheckedChanged(final SwitchButton theSwitch, final boolean isChecked) {
		if (isGardena) {
			if (isChecked) {
				final int seconds = sequenceSeconds[sequenceValue.get()];
				final TimeSpan time = TimeSpan.FromSeconds(seconds);
				String unit = Strings.Get(R.string.unit_seconds);
				int value = seconds;
				// Unit choice: if the span's hours part is above 3 the text uses hours, else above
				// 100 seconds it uses minutes, else seconds. For example 90 seconds stays 90
				// seconds, 300 becomes 5 minutes, 3600 becomes 60 minutes, 10800 becomes 180
				// minutes and 28800 becomes 8 hours.
				if (time.getHours() > 3) {
					unit = Strings.Get(R.string.unit_hours);
					value = (int) time.getTotalHours();
				} else if (seconds > 100) {
					unit = Strings.Get(R.string.unit_minutes);
					value = (int) time.getTotalMinutes();
				}
				// A value of 0 comes only from index 0 and is shown as a dash instead of a number.
				final String sequenceText = Strings.Get(R.string.switch_on_for_fmt, value == 0 ? "-" : (value + " " + unit));
				ToastCompat.makeText(theSwitch.getContext(), sequenceText, Toast.LENGTH_LONG).show();
				// The event carries the full span, not the rounded value used in the text.
				EventBus.getDefault().post(new SensorPssSwitchForEvent(PssRowView.this.getSensorId(), true, time));
			} else {
				EventBus.getDefault().post(new SensorPssSwitchEvent(PssRowView.this.getSensorId(), false));
			}
		} else {
			EventBus.getDefault().post(new SensorPssSwitchEvent(PssRowView.this.getSensorId(), isChecked));
		}
	}

	/**
	 * Disables the slider before posting, so it takes no further input after the command is sent.
	 * A secured state sends Unlock, otherwise Lock is sent.
	 */
	@Override
	public void onCheckedChanged(@NonNull final DoorlockView doorlockView, boolean isSecured) {
		doorlockView.setEnabled(false);
		EventBus.getDefault().post(new SensorPssDoorlockEvent(PssRowView.this.getSensorId(), isSecured ? DoorlockAction.Unlock : DoorlockAction.Lock));
	}

	/**
	 * Dispatches by view id. The edit button can come from the sequence part or an empty part, and
	 * both route to gotoSensor.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.trbTrigger) {
			EventBus.getDefault().post(new SensorPssTriggerEvent(PssRowView.this.getSensorId()));
		} else if (v.getId() == R.id.imgHue) {
			toggle();
		} else if (v.getId() == R.id.imbGotoSensorEdit) {
			gotoSensor();
		} else if (v.getId() == R.id.imbLawnMowerMowing) {
			// Same duration lookup and text as the Gardena switch, with sequenceValue as the index
			// into sequenceSeconds.
			final int seconds = sequenceSeconds[sequenceValue.get()];
			final TimeSpan time = TimeSpan.FromSeconds(seconds);
			String unit = Strings.Get(R.string.unit_seconds);
			int value = seconds;
			if (time.getHours() > 3) {
				unit = Strings.Get(R.string.unit_hours);
				value = (int) time.getTotalHours();
			} else if (seconds > 100) {
				unit = Strings.Get(R.string.unit_minutes);
				value = (int) time.getTotalMinutes();
			}
			final String sequenceText = Strings.Get(R.string.switch_on_for_fmt, value == 0 ? "-" : (value + " " + unit));
			ToastCompat.makeText(v.getContext(), sequenceText, Toast.LENGTH_LONG).show();
			EventBus.getDefault().post(new SensorPssSwitchForEvent(PssRowView.this.getSensorId(), true, time));
		} else if (v.getId() == R.id.imbLawnMowerHome) {
			// Home is sent as a plain switch-off.
			EventBus.getDefault().post(new SensorPssSwitchEvent(PssRowView.this.getSensorId(), false));
		} else if (v.getId() == R.id.imbLawnMowerSchedule) {
			// Toggles the schedule. If it is off or unknown (null), schedule-on is posted. If it
			// is on, schedule-off is posted, plus a switch-off when the device is currently on; a
			// null on/off state counts as off and adds nothing.
			if (v instanceof ImageButton) {
				ImageButton button = (ImageButton) v;
				if (rowBinding.getSensorData().getScheduleOnOff() == null || !rowBinding.getSensorData().getScheduleOnOff()) {
					EventBus.getDefault().post(new SensorPssLawnMowerControlScheduleEvent(PssRowView.this.getSensorId(), true));
				} else {
					EventBus.getDefault().post(new SensorPssLawnMowerControlScheduleEvent(PssRowView.this.getSensorId(), false));
					if (rowBinding.getSensorData().getOnOff() != null && rowBinding.getSensorData().getOnOff()) {
						EventBus.getDefault().post(new SensorPssSwitchEvent(PssRowView.this.getSensorId(), false));
					}
				}
			}
		}
	}

	/**
	 * Clears both drag flags before the superclass detaches, matching onAttachedToWindow.
	 */
	@Override
	public void onDetachedFromWindow() {
		isDimmerTracking.set(false);
		isColorTracking.set(false);
		super.onDetachedFromWindow();
	}

	@Override
	public void onEndDrag(@NonNull final DoorlockView doorlockView) {
		EnableScrollView parentScrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, PssRowView.this);
		if (parentScrollView != null) {
			parentScrollView.setScrollingEnabled(true);
		}
	}

	@Override
	public void onEnterLongCheck(@NonNull DoorlockView doorlockView) {
		//Not used.
	}

	/**
	 * Hold released before it was accepted, so the countdown text is cleared.
	 */
	@Override
	public void onLeaveLongCheck(@NonNull DoorlockView doorlockView) {
		doorlockText.set("");
	}

	/**
	 * Hold accepted: clears the text, disables the slider and posts an Open command. A runnable
	 * delayed by 30000 ms enables the slider again; it gets the slider as its argument instead of
	 * capturing it.
	 */
	@Override
	public void onLongCheck(@NonNull final DoorlockView doorlockView) {
		doorlockText.set("");
		doorlockView.setEnabled(false);
		EventBus.getDefault().post(new SensorPssDoorlockEvent(PssRowView.this.getSensorId(), DoorlockAction.Open));

		PssRowView.this.postDelayed(new SelfDisposingWeakRunnable<DoorlockView>(doorlockView) {
			@Override
			public void run(@NonNull DoorlockView doorlockView) {
				doorlockView.setEnabled(true); // force enable after 30s
			}
		}, 30000);
	}

	@UiThread
	@Override
	public void updateView(@NonNull ISensorData sensorData) {
		//Nothing to refresh
	}

	/**
	 * Posted with a delay when a drag ends. run sets the tracking value to -1 and the flag to
	 * false, for whichever of the two references is non-null. The constructors differ in which of
	 * the references they pass.
	 */
	public static class ClearTrackingRunnable implements Runnable {
		public final ObservableInt trackingValue;
		public final ObservableBoolean isTracking;
		public final int value;

		public ClearTrackingRunnable(final ObservableBoolean isTracking, final ObservableInt valueTracking) {
			this.trackingValue = valueTracking;
			this.isTracking = isTracking;
			this.value = -1;
		}

		public ClearTrackingRunnable(final ObservableInt valueTracking) {
			this.trackingValue = valueTracking;
			this.isTracking = null;
			this.value = -1;
		}

		public ClearTrackingRunnable(final ObservableBoolean isTracking) {
			this.trackingValue = null;
			this.isTracking = isTracking;
			this.value = -1;
		}

		public ClearTrackingRunnable(final ObservableBoolean isTracking, final ObservableInt valueTracking, final int value) {
			this.trackingValue = valueTracking;
			this.isTracking = isTracking;
			this.value = value;
		}

		@Override
		public void run() {
			if (this.trackingValue != null) {
				this.trackingValue.set(-1);
			}
			if (this.isTracking != null) {
				this.isTracking.set(false);
			}
		}
	}

	/**
	 * Posts each committed colour temperature as an event. While the user drags, it writes the RGB
	 * equivalent of the kelvin into the shared colour preview value.
	 */
	public static class KelvinChangedListener implements KelvinPickerView.OnValueChangeListener {
		public final ObservableBoolean isTracking;
		public final ObservableInt trackingValue;
		public final String sensorId;

		public KelvinChangedListener(@NonNull final String sensorId, ObservableBoolean isTracking, ObservableInt trackingValue) {
			this.sensorId = sensorId;
			this.isTracking = isTracking;
			this.trackingValue = trackingValue;
		}

		@Override
		public void onValueChanged(@NonNull final KelvinPickerView kelvinPicker, final int kelvin) {
			EventBus.getDefault().post(new SensorPssColorTemperatureEvent(this.sensorId, kelvin));
		}

		@Override
		public void onStartTracking(@NonNull final KelvinPickerView kelvinPicker, final int kelvin) {
			// Only the first start of a drag is handled; if the shared flag is already set, for
			// example by the colour picker on the same row, nothing changes.
			if (!isTracking.get()) {
				// The preview starts from the picker's current value, converted by
				// MiscUtil.GetColorFromKelvin, not from the kelvin argument.
				this.trackingValue.set(MiscUtil.GetColorFromKelvin(kelvinPicker.getValue()));
				this.isTracking.set(true);
				final EnableScrollView parentScrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, kelvinPicker);
				if (parentScrollView != null) {
					parentScrollView.setScrollingEnabled(false);
				}
			}
		}

		@Override
		public void onStopTracking(@NonNull KelvinPickerView kelvinPicker) {
			if (isTracking.get()) {
				// Only when a drag is active: after 200 ms the preview value becomes -1 and the
				// flag false, and scrolling is turned on at once.
				kelvinPicker.postDelayed(new ClearTrackingRunnable(isTracking, trackingValue, 0), 200);
				final EnableScrollView parentScrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, kelvinPicker);
				if (parentScrollView != null) {
					parentScrollView.setScrollingEnabled(true);
				}
			}
		}

		@Override
		public void onValueTracking(@NonNull KelvinPickerView kelvinPicker, final int kelvin) {
			trackingValue.set(MiscUtil.GetColorFromKelvin(kelvin));
		}
	}

	/**
	 * Posts each committed colour as an event and mirrors the dragged colour into the shared
	 * preview value, sharing its flag with the kelvin listener.
	 */
	public static class ColorChangedListener implements ColorPickerView.OnColorChangeListener {
		public final ObservableBoolean isTracking;
		public final ObservableInt trackingValue;
		public final String sensorId;

		public ColorChangedListener(@NonNull final String sensorId, ObservableBoolean isTracking, ObservableInt trackingValue) {
			this.sensorId = sensorId;
			this.isTracking = isTracking;
			this.trackingValue = trackingValue;
		}

		@Override
		public void onColorChanged(@NonNull final ColorPickerView colorPicker, @ColorInt final int color) {
			EventBus.getDefault().post(new SensorPssColorEvent(this.sensorId, color));
		}

		@Override
		public void onStartTracking(@NonNull final ColorPickerView colorPicker, final int color) {
			if (!isTracking.get()) {
				this.trackingValue.set(color);
				this.isTracking.set(true);

				final EnableScrollView parentScrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, colorPicker);
				// Scrolling is only turned off if the scroll view can scroll at that moment; on
				// stop it is turned on in any case.
				if (parentScrollView != null && parentScrollView.isScrollable()) {
					parentScrollView.setScrollingEnabled(false);
				}
			}
		}

		@Override
		public void onStopTracking(@NonNull ColorPickerView colorPicker) {
			if (isTracking.get()) {
				// Only the flag is cleared after 200 ms; the preview value keeps the last dragged
				// colour.
				colorPicker.postDelayed(new ClearTrackingRunnable(isTracking), 200);
				final EnableScrollView parentScrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, colorPicker);
				if (parentScrollView != null) {
					parentScrollView.setScrollingEnabled(true);
				}
			}
		}

		@Override
		public void onColorTracking(@NonNull ColorPickerView colorPicker, int color) {
			trackingValue.set(color);
		}
	}

	public static class DimmerValueChangedListener implements DimmerBar.OnValueChangedListener {
		public final ObservableBoolean isTracking;
		public final ObservableInt trackingValue;
		public final String sensorId;

		public DimmerValueChangedListener(@NonNull final String sensorId, ObservableBoolean isTracking, ObservableInt valueTracking) {
			this.sensorId = sensorId;
			this.isTracking = isTracking;
			this.trackingValue = valueTracking;
		}

		@Override
		public boolean onValueChanged(@NonNull final DimmerBar dimmerBar, final int intensity, boolean fromUser) {
			// Only user changes post a dimmer event; changes set in code are ignored. Returns true
			// in both cases.
			if (fromUser) {
				EventBus.getDefault().post(new SensorPssDimmerEvent(this.sensorId, intensity));
			}
			return true;
		}

		@Override
		public void onTracking(@NonNull final DimmerBar dimmerBar, final int intensity) {
			if (intensity != trackingValue.get()) {
				trackingValue.set(intensity);
			}
		}

		@Override
		public void onStartTracking(@NonNull final DimmerBar dimmerBar) {
			// The flag is set and the preview is seeded from the bar's current level only on the
			// first start of a drag.
			if (!isTracking.get()) {
				isTracking.set(true);
				trackingValue.set(dimmerBar.getValue());

				final EnableScrollView parentScrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, dimmerBar);
				if (parentScrollView != null) {
					parentScrollView.setScrollingEnabled(false);
				}
			}
		}

		@Override
		public void onStopTracking(@NonNull final DimmerBar dimmerBar) {
			// Unlike the pickers, stop is not guarded by the flag. After 100 ms both the flag and
			// the value are reset, the value to -1.
			dimmerBar.postDelayed(new ClearTrackingRunnable(isTracking, trackingValue), 100);
			final EnableScrollView parentScrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, dimmerBar);
			if (parentScrollView != null) {
				parentScrollView.setScrollingEnabled(true);
			}
		}
	}

	/**
	 * Handles the duration bar. For non-Gardena devices, a user pick of a non-zero duration posts
	 * a timed switch-on at once, then a posted runnable shows the duration and puts the bar back
	 * to index 0, so each pick acts as a single command. For Gardena devices nothing is posted
	 * here.
	 */
	public static class TimeValueChangedListener implements TimeBar.OnValueChangedListener {
		public final ObservableInt trackingValue;
		public final String sensorId;
		public final boolean isGardena;

		public TimeValueChangedListener(final String sensorId, final ObservableInt trackingValue, final boolean isGardena) {
			this.trackingValue = trackingValue;
			this.sensorId = sensorId;
			this.isGardena = isGardena;
		}

		@Override
		public boolean onValueChanged(@NonNull final TimeBar timeBar, final int value, boolean isByUser) {
			if (isByUser) {
				if (!this.isGardena) {
					// value is a bar index; for example, index 12 gives 300 seconds and posts a
					// five-minute switch-on.
					final int intValue = sequenceSeconds[value];
					if (intValue != 0) {
						// The toast and the reset run later through post. setValue(0) maps to 0
						// seconds, so even if it calls onValueChanged again, no event is posted.
						timeBar.post(new SelfDisposingWeakRunnable<TimeBar>(timeBar) {
							@Override
							public void run(@NonNull final TimeBar timeBar) {
								// This line reads the captured bar index; the local value declared
								// below shadows it from then on.
								final int seconds = sequenceSeconds[value];
								final TimeSpan time = TimeSpan.FromSeconds(seconds);
								String unit = Strings.Get(R.string.unit_seconds);
								int value = seconds;
								if (time.getHours() > 3) {
									unit = Strings.Get(R.string.unit_hours);
									value = (int) time.getTotalHours();
								} else if (seconds > 100) {
									unit = Strings.Get(R.string.unit_minutes);
									value = (int) time.getTotalMinutes();
								}
								// No dash case is needed here, because index 0 never gets this
								// far.
								final String sequenceText = Strings.Get(R.string.switch_on_for_fmt, value + " " + unit);
								ToastCompat.makeText(timeBar.getContext(), sequenceText, Toast.LENGTH_SHORT).show();
								timeBar.setValue(0);
							}
						});
						EventBus.getDefault().post(new SensorPssSwitchForEvent(this.sensorId, true, TimeSpan.FromSeconds(intValue)));
					}
				}
			}
			return true;
		}

		@Override
		public void onStartTracking(@NonNull final TimeBar timeBar) {
			final EnableScrollView parentScrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, timeBar);
			if (parentScrollView != null) {
				parentScrollView.setScrollingEnabled(false);
			}
			// trackingValue holds the bar index during a drag and is reset to -1 100 ms after the
			// drag ends.
			this.trackingValue.set(timeBar.getValue());
		}

		@Override
		public void onStopTracking(@NonNull final TimeBar timeBar) {
			timeBar.postDelayed(new ClearTrackingRunnable(trackingValue), 100);
			final EnableScrollView parentScrollView = ViewUtil.GetParentViewInheriting(EnableScrollView.class, timeBar);
			if (parentScrollView != null) {
				parentScrollView.setScrollingEnabled(true);
			}
		}

		@Override
		public void onTracking(@NonNull final TimeBar timeBar, final int value) {
			this.trackingValue.set(value);
		}
	}

	/**
	 * Shared by the four preset buttons, each keeping its HueColor as the view tag. A long click
	 * saves the light's current colour into the button and the sensor's preset list; a click
	 * applies the colour held in the tag.
	 */
	public static class PresetClickListener implements View.OnLongClickListener, View.OnClickListener {
		public final String sensorId;

		public PresetClickListener(final String sensorId){
			this.sensorId = sensorId;
		}

		@Override
		public boolean onLongClick(View v) {
			// The sensor is looked up by id at click time; if none is found nothing happens and
			// the long click is not consumed.
			final ISensorData sensorData = SensorDataProvider.GetSensorById(this.sensorId);
			if(sensorData != null){
				// The current colour goes through HueColor.Clone and the result is used for the
				// tag, the tint and the preset. The cast needs v to be an ImageButton, as each
				// preset button is.
				final HueColor color = HueColor.Clone(sensorData.getCurrentColor());
				v.setTag(color);
				((ImageButton) v).setImageTint(color.getColor());

				// Tag and tint are applied even without a preset list, but then false is returned.
				// Button ids map to positions 0 to 3, and any other id leaves -1 so nothing is
				// saved; set needs the list to already hold an entry at that position.
				if(sensorData.getColorPresets() != null) {
					int index = -1;
					if(v.getId() == R.id.imbPreset1){
						index = 0;
					} else if(v.getId() == R.id.imbPreset2){
						index = 1;
					} else if(v.getId() == R.id.imbPreset3){
						index = 2;
					} else if(v.getId() == R.id.imbPreset4){
						index = 3;
					}

					if(index != -1){
						sensorData.getColorPresets().set(index, color);
						EventBus.getDefault().post(ToastEvent.Create(R.string.preset_saved));
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public void onClick(@NonNull View v) {
			// Only a HueColor tag counts. An empty colour posts a toast asking the user to hold to
			// assign, a colour posts a colour event, and a colour temperature posts a temperature
			// event unless its kelvin resolves to -1 through MiscUtil.GetValueOrDefault.
			if (v.getTag() instanceof HueColor) {
				final HueColor color = (HueColor) v.getTag();
				if (color != null) {
					if (color.isEmpty()) {
						EventBus.getDefault().post(ToastEvent.Create(R.string.preset_empty_hold_to_assign));
					} else if (color.isColor()) {
						EventBus.getDefault().post(new SensorPssColorEvent(this.sensorId, color.getColor()));
					} else if (color.isColorTemperature()) {
						if (MiscUtil.GetValueOrDefault(color.getKelvin(), -1) != -1) {
							EventBus.getDefault().post(new SensorPssColorTemperatureEvent(this.sensorId, color.getKelvin()));
						}
					}
				}
			}
		}
	}
}
