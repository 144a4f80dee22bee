/*
 * Serializable command enabling or disabling the thermostat schedule of the given sensor through
 * the boolean value.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class SensorPssThermoScheduleEvent implements Serializable {
    @NonNull
    public final String sensorId;
    public final boolean value;

    public SensorPssThermoScheduleEvent(@NonNull String sensorId, boolean value) {
        this.sensorId = sensorId;
        this.value = value;
    }
}
