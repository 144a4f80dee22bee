/*
 * Drives a thermostat control bound to one sensor's data: a temperature on/off switch, a schedule
 * switch and a setpoint slider. Each user change posts an EventBus event tagged with the sensor
 * id. While the slider is dragged, trackingSetpoint holds the live setpoint and the
 * caller-supplied tracking flag is raised, so the bound layout can show the pending value. Both
 * reset when the drag ends.
 */
package de.quadato.lupusec.fragments.xt.sensorstatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableFloat;

import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapterevents.SensorPssThermoScheduleEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssThermoSetpointEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssThermoSwitchEvent;
import de.quadato.lupusec.databinding.SensorStatusSwitchTemperatureViewBinding;
import de.quadato.lupusec.util.SliderViewHandler;
import de.quadato.lupusec.views.SliderView;
import de.quadato.lupusec.views.shutterbar.ShutterBar;

import org.greenrobot.eventbus.EventBus;

/**
 * Lint's ViewConstructor check is suppressed because the only constructor needs sensor data and a
 * tracking flag, so this view is built in code rather than inflated from XML.
 */
@SuppressLint("ViewConstructor")
final class SwitchTempPartView extends LinearLayout implements SliderView.OnValueChangedListener, SwitchButton.OnCheckedChangeListener {

    public final ObservableFloat trackingSetpoint;
    public final ObservableBoolean tracking;
    public final String sensorId;

    public SwitchTempPartView(@NonNull Context context, @NonNull ISensorData sensorData, ObservableBoolean tracking) {
        super(context);
        this.sensorId = sensorData.getSensorId();
        // NaN marks that no drag is in progress; onStopTracking puts it back to NaN when the
        // finger lifts.
        this.trackingSetpoint = new ObservableFloat(Float.NaN);
        this.tracking = tracking;
        SensorStatusSwitchTemperatureViewBinding layout = inflateLayout(context, sensorData);
        layout.setTracking(tracking);
        layout.setTrackingSetpoint(this.trackingSetpoint);
        ViewUtil.AutoGenerateViewIds(this);
    }

    public SensorStatusSwitchTemperatureViewBinding inflateLayout(Context context, ISensorData sensorData) {
        setOrientation(LinearLayout.VERTICAL);
        SensorStatusSwitchTemperatureViewBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.sensor_status_switch_temperature_view, this, true);
        binding.setSensorData(sensorData);
        binding.setProvider(SensorDataProvider.GetInstance());

        binding.swbTemp.setOnCheckedChangeListener(this);

        // Slider progress 0..50 maps to the setpoint as progress / 2 + 5, giving 5 to 30 in half
        // steps. The same formula appears in the tracking and value callbacks, so changing the
        // range means changing all of them.
        binding.shbSetpoint.setMinValue(0);
        binding.shbSetpoint.setMaxValue(50);
        binding.shbSetpoint.setOnValueChangedListener(this);

        binding.scheduleLayout.setVisibility(VISIBLE);
        binding.swbSchedule.setOnCheckedChangeListener(this);

        return binding;
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Both switches share this listener and are told apart by view id; each one posts its own
        // event type with the new checked state.
        if (view.getId() == R.id.swbSchedule) {
            EventBus.getDefault().post(new SensorPssThermoScheduleEvent(sensorId, isChecked));
        }
        if (view.getId() == R.id.swbTemp) {
            EventBus.getDefault().post(new SensorPssThermoSwitchEvent(sensorId, isChecked));
        }
    }

    @Override
    public void onStartTracking(SliderView seekBar) {
        SliderViewHandler.onStartTracking(seekBar);
        trackingSetpoint.set((((float) seekBar.getValue()) / 2f + 5f));
        tracking.set(true);
    }

    @Override
    public void onStopTracking(SliderView seekBar) {
        SliderViewHandler.onStopTracking(seekBar);
        trackingSetpoint.set(Float.NaN);
        tracking.set(false);
    }

    @Override
    public void onTracking(SliderView seekBar, int progress) {
        // Only ShutterBar sliders refresh the live value during a drag. For example, progress 31
        // gives 31 / 2 + 5 = 20.5.
        if (seekBar instanceof ShutterBar) {
            trackingSetpoint.set((((float) progress) / 2f + 5f));
        }
    }

    @Override
    public boolean onValueChanged(SliderView seekBar, int progress, boolean fromUser) {
        // Only user-initiated changes post an event and return true. Programmatic updates return
        // false. The setpoint is sent in hundredths: progress 31 gives 20.5, which is sent as
        // 2050.
        if (fromUser) {
            EventBus.getDefault().post(new SensorPssThermoSetpointEvent(sensorId, (int) ((((float) progress) / 2f + 5f) * 100)));
            return true;
        }
        return false;
    }

}
