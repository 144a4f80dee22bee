/*
 * Serializable command that switches a sensor on or off for a set duration. The TimeSpan is
 * rebuilt from the given one's total microseconds, so the event holds its own instance rather than
 * the caller's.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import de.quadato.common.types.TimeSpan;

import java.io.Serializable;

public final class SensorPssSwitchForEvent implements Serializable {
    @NonNull
    public final String sensorId;
    public final boolean value;
    public final TimeSpan time;

    public SensorPssSwitchForEvent(@NonNull String sensorId, boolean value, @NonNull TimeSpan time) {
        this.sensorId = sensorId;
        this.value = value;
        this.time = new TimeSpan(time.getTotalMicroseconds());
    }
}
