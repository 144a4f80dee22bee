/*
 * Serializable command that toggles a sensor for a set duration; the event keeps a new TimeSpan
 * built from the given one's total microseconds.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import de.quadato.common.types.TimeSpan;

import java.io.Serializable;

public final class SensorPssToggleForEvent implements Serializable {
    @NonNull
    public final String sensorId;
    public final TimeSpan time;

    public SensorPssToggleForEvent(@NonNull String sensorId, @NonNull TimeSpan time) {
        this.sensorId = sensorId;
        this.time = new TimeSpan(time.getTotalMicroseconds());
    }
}
