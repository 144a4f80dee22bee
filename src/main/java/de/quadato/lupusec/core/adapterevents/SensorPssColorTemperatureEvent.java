/*
 * Serializable command carrying a sensor id and an integer colour temperature value, both fixed
 * when the event is built.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class SensorPssColorTemperatureEvent implements Serializable {
    @NonNull
    public final String sensorId;
    public final int value;

    public SensorPssColorTemperatureEvent(@NonNull String sensorId, int value) {
        this.sensorId = sensorId;
        this.value = value;
    }
}
