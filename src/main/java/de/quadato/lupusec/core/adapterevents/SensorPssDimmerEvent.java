/*
 * Serializable command carrying a sensor id and an integer dimmer value, which is stored exactly
 * as given.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class SensorPssDimmerEvent implements Serializable {
    @NonNull
    public final String sensorId;
    public final int value;

    public SensorPssDimmerEvent(@NonNull String sensorId, int value) {
        this.sensorId = sensorId;
        this.value = value;
    }
}
