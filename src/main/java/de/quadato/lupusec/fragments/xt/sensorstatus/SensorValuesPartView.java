/*
 * A LinearLayout built from code that inflates the sensor values layout into itself and binds it
 * to the given sensor data and the shared SensorDataProvider instance. It has only this
 * two-argument constructor, so the lint check for view constructors is suppressed.
 */
package de.quadato.lupusec.fragments.xt.sensorstatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingUtil;

import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.databinding.SensorStatusValuesViewBinding;

@SuppressLint("ViewConstructor")
class SensorValuesPartView extends LinearLayout {
    public SensorValuesPartView(Context context, ISensorData sensorData) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Because of attachToParent true, the inflated layout becomes this view's child.
        SensorStatusValuesViewBinding binding = DataBindingUtil.inflate(inflater, R.layout.sensor_status_values_view, this, true);
        binding.setSensorData(sensorData);
        binding.setProvider(SensorDataProvider.GetInstance());
    }
}
