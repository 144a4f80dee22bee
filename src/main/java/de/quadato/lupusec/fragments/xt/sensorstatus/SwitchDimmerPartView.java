/*
 * Builds the vertical control panel for one switchable sensor and turns user input on its dimmer,
 * switch, doorlock, trigger, lawn mower and time bar controls into EventBus events keyed by the
 * sensor id. It shares several observable values with the layout: dimmer and time-bar drag
 * positions (-1 when idle), the selected time step, a locking flag that is true for 500 ms after a
 * doorlock command, and whether the duration bar is shown. While any draggable control is in use,
 * scrolling of the enclosing SnapScrollView is turned off until the drag ends. Without the Expert
 * policy, a read-only overlay covers the panel and clicks on it show the policy error. A doorlock
 * long press goes through enter, repeated countdown checks, then open or leave.
 */
package de.quadato.lupusec.fragments.xt.sensorstatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;

import de.quadato.common.Strings;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.doorlockview.DoorlockView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.SensorProfile;
import de.quadato.lupusec.core.Skill;
import de.quadato.lupusec.core.adapterevents.SensorPssDimmerEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssDoorlockEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssLawnMowerControlScheduleEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSwitchEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssSwitchForEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssTriggerEvent;
import de.quadato.lupusec.databinding.SensorStatusSwitchableViewBinding;
import de.quadato.lupusec.types.DoorlockAction;
import de.quadato.lupusec.types.PolicyManager;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.types.XTPolicy;
import de.quadato.lupusec.views.dimmerbar.DimmerBar;
import de.quadato.lupusec.views.timebar.TimeBar;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("ViewConstructor")
class SwitchDimmerPartView extends LinearLayout implements DimmerBar.OnValueChangedListener, SwitchButton.OnCheckedChangeListener, DoorlockView.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Durations in seconds, picked by time-bar position 0..22; index 0 means zero seconds, and
     * index 18 is 3600 s (one hour).
     */
    private final static int[] timeSteps = new int[]{0, 5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 300, 600, 900, 1200, 1500, 1800, 3600, 2 * 3600, 3 * 3600, 4 * 3600, 8 * 3600};
    private final String sensorId;
    private final SensorStatusSwitchableViewBinding binding;
    private final ObservableInt trackingValue;
    private final ObservableBoolean isGardena;
    private final ObservableInt sequenceValue;
    private final ObservableBoolean locking;
    /**
     * Doorlock status text saved when a long press begins, so that onLeaveLongCheck can put it
     * back.
     */
    private String doorlockStatusText;

    /**
     * Time-bar listener that gets the sensor id, the time-bar drag observable, and a copy of the
     * Gardena flag taken at construction.
     */
    private static class TimeValueChangedListener implements TimeBar.OnValueChangedListener {
        private final ObservableInt trackingValue;
        private final String sensorId;
        private final boolean isGardena;

        TimeValueChangedListener(String sensorId, ObservableInt trackingValue, boolean isGardena) {
            this.trackingValue = trackingValue;
            this.sensorId = sensorId;
            this.isGardena = isGardena;
        }

        @Override
        public void onStartTracking(@NonNull TimeBar timeBar) {
            // Scrolling of the enclosing SnapScrollView is turned off during the drag so that
            // vertical finger movement stays with the bar; onStopTracking turns it back on.
            SnapScrollView parent = ViewUtil.GetParentViewOfType(SnapScrollView.class, timeBar);
            if (parent != null) {
                parent.setScrollingEnabled(false);
            }
            trackingValue.set(timeBar.getValue());
        }

        @Override
        public void onStopTracking(@NonNull TimeBar timeBar) {
            trackingValue.set(-1);
            SnapScrollView parent = ViewUtil.GetParentViewOfType(SnapScrollView.class, timeBar);
            if (parent != null) {
                parent.setScrollingEnabled(true);
            }
        }

        @Override
        public void onTracking(@NonNull TimeBar timeBar, int value) {
            trackingValue.set(value);
        }

        @Override
        public boolean onValueChanged(@NonNull TimeBar timeBar, int sequenceValue, boolean fromUser) {
            // For non-Gardena sensors, choosing a nonzero step switches the sensor on at once for
            // that duration. For Gardena sensors, or for step 0, the value is accepted and kept as
            // the chosen step.
            if (fromUser && sequenceValue != 0 && !isGardena) {
                // The index is always valid because the bar's maximum is timeSteps.length - 1.
                final int secs = timeSteps[sequenceValue];
                final TimeSpan span = TimeSpan.FromSeconds(secs);
                String unit = Strings.Get(R.string.unit_seconds);
                int value = secs;
                // Unit choice: spans of 100 s or less stay in seconds, longer ones switch to
                // minutes (300 s gives "5" minutes), and hours are used only when the span's hours
                // part is above 3.
                if (span.getHours() > 3) {
                    unit = Strings.Get(R.string.unit_hours);
                    value = (int) span.getTotalHours();
                } else if (secs > 100) {
                    unit = Strings.Get(R.string.unit_minutes);
                    value = (int) span.getTotalMinutes();
                }
                final String text = Strings.Get(R.string.switch_on_for_fmt, value + " " + unit);
                ToastCompat.makeText(timeBar.getContext(), text, Toast.LENGTH_SHORT).show();
                // After the event fires, the bar snaps back to 0, so each pick is a one-off
                // command.
                timeBar.setValue(0);
                EventBus.getDefault().post(new SensorPssSwitchForEvent(sensorId, true, TimeSpan.FromSeconds(secs)));
                return false;
            }
            return true;
        }
    }

    public SwitchDimmerPartView(Context context, ISensorData sensorData) {
        super(context);
        sensorId = sensorData.getSensorId();

        // Kept only by the binding; it is set at the end of the constructor once the sensor's
        // profile is known.
        final ObservableBoolean showSequence = new ObservableBoolean(false);
        isGardena = new ObservableBoolean(SensorType.GardenaProperty.isOwnedBy(sensorData));
        trackingValue = new ObservableInt(-1);
        final ObservableInt trackingSequence = new ObservableInt(-1);
        // Gardena sensors start at step 18 (one hour) so the switch has a duration ready; other
        // sensors start at step 0.
        sequenceValue = new ObservableInt(isGardena.get() ? 18 : 0);
        locking = new ObservableBoolean(false);
        // The listener gets trackingSequence rather than trackingValue, so dragging the time bar
        // and dragging the dimmer are tracked separately.
        final TimeValueChangedListener timeValueChangedListener = new TimeValueChangedListener(sensorId, trackingSequence, isGardena.get());
        setOrientation(LinearLayout.VERTICAL);
        binding = (SensorStatusSwitchableViewBinding) DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.sensor_status_switchable_view, this, true);
        binding.setSensorData(sensorData);
        binding.setProvider(SensorDataProvider.GetInstance());
        binding.setShowSequence(showSequence);
        binding.setTrackingValue(trackingValue);
        binding.setIsGardena(isGardena);
        binding.setSequenceValue(sequenceValue);
        binding.setTrackingSequence(trackingSequence);
        binding.setLocking(locking);
        binding.dibDimmer.setOnValueChangedListener(this);
        binding.dlvSwitch.setCheckedChangeListener(this);
        binding.swbSwitch.setOnCheckedChangeListener(this);
        binding.trbTrigger.setOnClickListener(this);
        binding.imbLawnMowerHome.setOnClickListener(this);
        binding.imbLawnMowerMowing.setOnClickListener(this);
        binding.imbLawnMowerSchedule.setOnClickListener(this);
        // Keeps every bar position a valid index into timeSteps (maximum 22).
        binding.tibSequence.setMaxValue(timeSteps.length - 1);
        binding.tibSequence.setOnValueChangedListener(timeValueChangedListener);

        // Without the Expert policy, the overlay is made visible and its clicks go to onClick's
        // readOnlyOverlay case. The null check covers a layout that has no such view.
        if (!PolicyManager.CheckPolicy(XTPolicy.Expert)) {
            final RelativeButtonLayout view = findViewById(R.id.readOnlyOverlay);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(this);
            }
        }

        final SensorProfile sensorProfile = sensorData.getSkills();
        // With an Unknown profile the choice falls back to type checks: show the bar for Gardena
        // sensors, or for sensors that are not always off and are not doorlocks. A known profile
        // needs the Period skill and must not be always off.
        if (sensorProfile == SensorProfile.Unknown) {
            showSequence.set(isGardena.get() || (!sensorData.isAlwaysOff() && !SensorType.DoorlockProperty.isOwnedBy(sensorData)));
        } else {
            showSequence.set(sensorProfile.contains(Skill.Period) && !sensorData.isAlwaysOff());
        }
    }

    @Override
    public void onBeginDrag(@NonNull DoorlockView view) {
        final SnapScrollView parent = ViewUtil.GetParentViewOfType(SnapScrollView.class, view);
        if (parent != null) {
            parent.setScrollingEnabled(false);
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Switching a Gardena sensor on uses the currently selected step as the duration, while
        // switching it off sends a plain off event. Other sensors send the checked state directly.
        if (isGardena.get()) {
            if (isChecked) {
                int secs = timeSteps[sequenceValue.get()];
                final TimeSpan span = TimeSpan.FromSeconds(secs);
                String unit = Strings.Get(R.string.unit_seconds);
                int value = secs;
                if (span.getHours() > 3) {
                    unit = Strings.Get(R.string.unit_hours);
                    value = (int) span.getTotalHours();
                } else if (secs > 100) {
                    unit = Strings.Get(R.string.unit_minutes);
                    value = (int) span.getTotalMinutes();
                }

                // A zero value, as with step 0 (0 s), is shown as "-", but a switch-on-for event
                // with a zero span is still posted.
                final String text = Strings.Get(R.string.switch_on_for_fmt, value == 0 ? "-" : value + " " + unit);
                ToastCompat.makeText(view.getContext(), text, Toast.LENGTH_LONG).show();
                EventBus.getDefault().post(new SensorPssSwitchForEvent(sensorId, true, TimeSpan.FromSeconds(secs)));
            } else {
                EventBus.getDefault().post(new SensorPssSwitchEvent(sensorId, false));
            }
        } else {
            EventBus.getDefault().post(new SensorPssSwitchEvent(sensorId, isChecked));
        }
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id. Any id without its own case, such as the trigger
        // button, falls through to default and posts a trigger event.
        switch (view.getId()) {
            case R.id.readOnlyOverlay:
                PolicyManager.ShowError();
                break;
            case R.id.imbLawnMowerMowing: {
                if (binding != null) {
                    // Mowing starts for the selected step's duration, formatted the same way as
                    // the time bar, with 300 s shown as 5 minutes.
                    final int secs = timeSteps[sequenceValue.get()];
                    final TimeSpan span = TimeSpan.FromSeconds(secs);

                    String unit = Strings.Get(R.string.unit_seconds);
                    int value = secs;
                    if (span.getHours() > 3) {
                        unit = Strings.Get(R.string.unit_hours);
                        value = (int) span.getTotalHours();
                    } else if (secs > 100) {
                        unit = Strings.Get(R.string.unit_minutes);
                        value = (int) span.getTotalMinutes();
                    }

                    final String text = Strings.Get(R.string.switch_on_for_fmt, value + " " + unit);
                    ToastCompat.makeText(binding.getRoot().getContext(), text, Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new SensorPssSwitchForEvent(sensorId, true, TimeSpan.FromSeconds(secs)));
                }
                break;
            }
            case R.id.imbLawnMowerHome:
                EventBus.getDefault().post(new SensorPssSwitchEvent(sensorId, false));
                break;
            case R.id.imbLawnMowerSchedule: {
                // Only ImageButton views are handled here; other views do nothing in this case.
                if (view instanceof ImageButton) {
                    // A null schedule flag counts as off. If the schedule is on, it is turned off,
                    // and the mower is also switched off when its on flag is true. Otherwise the
                    // schedule is turned on.
                    if (binding.getSensorData().getScheduleOnOff() != null && binding.getSensorData().getScheduleOnOff()) {
                        EventBus.getDefault().post(new SensorPssLawnMowerControlScheduleEvent(sensorId, false));
                        if (binding.getSensorData().getOnOff() != null && binding.getSensorData().getOnOff()) {
                            EventBus.getDefault().post(new SensorPssSwitchEvent(sensorId, false));
                        }
                    } else {
                        EventBus.getDefault().post(new SensorPssLawnMowerControlScheduleEvent(sensorId, true));
                    }
                }
            }
            // This break ends the schedule case after its braced block.
            break;
            default:
                EventBus.getDefault().post(new SensorPssTriggerEvent(sensorId));
                break;
        }
    }

    @Override
    public void onEndDrag(@NonNull DoorlockView view) {
        final SnapScrollView parent = ViewUtil.GetParentViewOfType(SnapScrollView.class, view);
        if (parent != null) {
            parent.setScrollingEnabled(true);
        }
    }

    @Override
    public void onEnterLongCheck(@NonNull DoorlockView view) {
        // The trimmed status text is saved here and restored if the long press is given up.
        doorlockStatusText = binding.txtDoorlockStatus.getText().toString().trim();
        MiscUtil.UpdateText(binding.txtDoorlockStatus, Strings.Get(R.string.doorlock_opening_in_three));
    }

    @Override
    public void onLongCheck(@NonNull DoorlockView view) {
        locking.set(true);
        // Locking is raised for 500 ms while the open command is sent.
        view.postDelayed(this::releaseLockingAfterOpen, 500);
        EventBus.getDefault().post(new SensorPssDoorlockEvent(sensorId, DoorlockAction.Open));
        MiscUtil.UpdateText(binding.txtDoorlockStatus, Strings.Get(R.string.doorlock_opening_now_ddd));
    }

    @Override
    public void onStartTracking(@NonNull DimmerBar dimmerBar) {
        final SnapScrollView parent = ViewUtil.GetParentViewOfType(SnapScrollView.class, dimmerBar);
        if (parent != null) {
            parent.setScrollingEnabled(false);
        }
        trackingValue.set(dimmerBar.getValue());
    }

    @Override
    public void onStopTracking(@NonNull DimmerBar dimmerBar) {
        final SnapScrollView parent = ViewUtil.GetParentViewOfType(SnapScrollView.class, dimmerBar);
        if (parent != null) {
            parent.setScrollingEnabled(true);
        }
        trackingValue.set(-1);
    }

    @Override
    public void onCheckedChanged(@NonNull DoorlockView view, boolean isChecked) {
        // A checked view sends Unlock and an unchecked one sends Lock; locking is then raised and
        // cleared 500 ms later.
        EventBus.getDefault().post(new SensorPssDoorlockEvent(sensorId, isChecked ? DoorlockAction.Unlock : DoorlockAction.Lock));
        locking.set(true);
        view.postDelayed(this::releaseLockingAfterUnlock, 500);
        MiscUtil.UpdateText(binding.txtDoorlockStatus, Strings.Get(isChecked ? R.string.doorlock_opening_ddd : R.string.doorlock_closing_ddd));
    }

    private void releaseLockingAfterUnlock() {
        locking.set(false);
    }

    private void releaseLockingAfterOpen() {
        locking.set(false);
    }

    @Override
    public boolean onAcceptLongCheck(@NonNull DoorlockView view, int elapsedTimed) {
        // elapsedTimed is in milliseconds and the press is accepted after 3200. Before that the
        // remaining whole seconds are shown, for example 0 ms gives 4, 500 ms gives 3, 2500 ms
        // gives 1, and 3100 ms also gives 1 because integer division truncates toward zero.
        if (elapsedTimed > 3200) {
            return true;
        }
        final int seconds = ((3000 - elapsedTimed) / 1000) + 1;
        MiscUtil.UpdateText(binding.txtDoorlockStatus, Strings.Get(R.string.doorlock_opening_in_fmt, seconds));
        return false;
    }

    @Override
    public void onLeaveLongCheck(@NonNull DoorlockView view) {
        MiscUtil.UpdateText(binding.txtDoorlockStatus, doorlockStatusText);
    }

    @Override
    public void onTracking(@NonNull DimmerBar dimmerBar, int value) {
        trackingValue.set(value);
    }

    @Override
    public boolean onValueChanged(@NonNull DimmerBar dimmerBar, int newValue, boolean fromUser) {
        // Only user-made dimmer changes are posted and return true; changes made by code return
        // false and send nothing.
        if (fromUser) {
            EventBus.getDefault().post(new SensorPssDimmerEvent(sensorId, newValue));
            return true;
        }
        return false;
    }
}
