/*
 * Serializable command asking the sensor with the given id to flip its current switch state.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class SensorPssToggleEvent implements Serializable {
    @NonNull
    public final String sensorId;

    public SensorPssToggleEvent(@NonNull String sensorId) {
        this.sensorId = sensorId;
    }
}
