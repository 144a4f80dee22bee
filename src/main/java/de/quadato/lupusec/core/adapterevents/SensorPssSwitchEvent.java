/*
 * Serializable command that switches the given sensor on or off through the boolean value.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class SensorPssSwitchEvent implements Serializable {
    @NonNull
    public final String sensorId;
    public final boolean value;

    public SensorPssSwitchEvent(@NonNull String sensorId, boolean value) {
        this.sensorId = sensorId;
        this.value = value;
    }
}
