/*
 * Builds one thermostat row from two data-bound layouts, a main part and a config part, and turns
 * user input on their switches and setpoint slider into events posted on the default EventBus for
 * this row's sensor. Both bindings share one tracking flag and one tracking setpoint, so a drag on
 * the slider shows its live value in both layouts. Stopping the drag clears that state 100 ms
 * later. init creates these observables, so it has to run before any slider callback reads them.
 */
package de.quadato.lupusec.fragments.xt.pss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableFloat;

import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapterevents.SensorPssThermoScheduleEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssThermoSetpointEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssThermoSwitchEvent;
import de.quadato.lupusec.databinding.ListRowThermostatBinding;
import de.quadato.lupusec.databinding.ListRowThermostatPartConfigBinding;
import de.quadato.lupusec.util.SliderViewHandler;
import de.quadato.lupusec.views.SliderView;

import org.greenrobot.eventbus.EventBus;

@SuppressLint("ViewConstructor")
final class ThermoRowView extends PssRow implements View.OnClickListener,
        SliderView.OnValueChangedListener, SwitchButton.OnCheckedChangeListener {

    /**
     * True while the setpoint slider is being dragged: set in onStartTracking and reset by
     * ClearTrackingRunnable.
     */
    public ObservableBoolean tracking;
    /**
     * Setpoint shown during a drag; NaN means no drag is in progress.
     */
    public ObservableFloat trackingSetpoint;

    public ThermoRowView(@NonNull final Context context, @NonNull final ISensorData sensorData) {
        super(context, sensorData);

    }

    @SuppressWarnings("unused")
    @Override
    public void onClick(final View view) {
        // In the shown code, init registers this listener only on the config part's edit button.
        gotoSensor();
    }

    @SuppressLint("InflateParams")
    @Override
    public void init(@NonNull final Context context, @NonNull final ISensorData data,
                     @NonNull final PssRowDescription description) {

        // Fresh instances on each init, handed to both bindings below, so the two layouts observe
        // the very same objects.
        trackingSetpoint = new ObservableFloat(Float.NaN);
        tracking = new ObservableBoolean(false);

        // The main layout is attached to the description's container, and the config part below to
        // its details view.
        ListRowThermostatBinding rowMain = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.list_row_thermostat, description.getContainer(), true);
        rowMain.setProvider(SensorDataProvider.GetInstance());
        rowMain.setSensorData(data);
        rowMain.setTracking(tracking);
        rowMain.setTrackingSetpoint(trackingSetpoint);

        ListRowThermostatPartConfigBinding rowConfig = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.list_row_thermostat_part_config, description.getDetails(), true);
        rowConfig.setProvider(SensorDataProvider.GetInstance());
        rowConfig.setSensorData(data);
        rowConfig.setTracking(tracking);
        rowConfig.setTrackingSetpoint(trackingSetpoint);

        rowConfig.imbSensorEdit.setOnClickListener(this);

        rowConfig.swbThermoOnff.setOnCheckedChangeListener(this);
        rowConfig.swbSchedule.setOnCheckedChangeListener(this);

        // With the mapping 5 + value / 2 used below, the range 0..50 covers setpoints 5.0 to 30.0
        // in steps of 0.5.
        rowConfig.shbSetpoint.setMinValue(0);
        rowConfig.shbSetpoint.setMaxValue(50);

        rowConfig.shbSetpoint.setOnValueChangedListener(this);

    }

    @Override
    public void onCheckedChanged(final SwitchButton switchButton, final boolean isChecked) {

        // The two switches are told apart by view id; a change from any other id posts nothing.
        if (switchButton.getId() == R.id.swbSchedule) {

            EventBus.getDefault().post(new SensorPssThermoScheduleEvent(getSensorId(), isChecked));

        } else if (switchButton.getId() == R.id.swbThermoOnff) {

            EventBus.getDefault().post(new SensorPssThermoSwitchEvent(getSensorId(), isChecked));
        }
    }

    @Override
    public void updateView(@NonNull final ISensorData data) {
        // nothing to do here
    }

    @Override
    public boolean onValueChanged(final SliderView sliderView, final int minVal, final boolean wasUserInput) {

        // Only user moves post a setpoint. Example: minVal 21 gives 5 + 10.5 = 15.5, sent as 1550.
        // Every slider step is a multiple of 0.5, so the int cast loses nothing.
        if (wasUserInput) {

            EventBus.getDefault().post(new SensorPssThermoSetpointEvent(getSensorId(), (int) (100f * (5f + minVal / 2f))));
            return true;
        }
        return false;
    }

    @Override
    public void onStartTracking(final SliderView sliderView) {
        // Seeds the shown value from the slider's current position, before any onTracking call
        // arrives.
        trackingSetpoint.set(5f + sliderView.getValue() / 2f);
        tracking.set(true);
        SliderViewHandler.onStartTracking(sliderView);
    }

    @Override
    public void onTracking(final SliderView sliderView, final int minVal) {
        trackingSetpoint.set(5f + minVal / 2f);
    }

    @Override
    public void onStopTracking(final SliderView sliderView) {
        // The runnable gets the observables passed in, so it clears exactly these instances when
        // it runs 100 ms later.
        this.postDelayed(new ClearTrackingRunnable(trackingSetpoint, tracking), 100);
        SliderViewHandler.onStopTracking(sliderView);
    }

    public static class ClearTrackingRunnable implements Runnable {

        public final ObservableFloat trackingSetpoint;
        public final ObservableBoolean tracking;

        public ClearTrackingRunnable(final ObservableFloat trackingFloat, final ObservableBoolean trackingBool) {
            trackingSetpoint = trackingFloat;
            tracking = trackingBool;
        }

        @Override
        public void run() {
            // NaN restores the "no drag" state that init starts with.
            trackingSetpoint.set(Float.NaN);
            tracking.set(false);
        }
    }
}
