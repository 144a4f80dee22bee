/*
 * Serializable command carrying a sensor id and an integer thermostat setpoint, stored unchanged
 * as given.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class SensorPssThermoSetpointEvent implements Serializable {
    @NonNull
    public final String sensorId;
    public final int value;

    public SensorPssThermoSetpointEvent(@NonNull String sensorId, int value) {
        this.sensorId = sensorId;
        this.value = value;
    }
}
