/*
 * Serializable command carrying a sensor id and an integer shutter percentage, stored exactly as
 * passed in.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class SensorPssShutterPercentageEvent implements Serializable {
    @NonNull
    public final String sensorId;
    public final int value;

    public SensorPssShutterPercentageEvent(@NonNull String sensorId, int value) {
        this.sensorId = sensorId;
        this.value = value;
    }
}
