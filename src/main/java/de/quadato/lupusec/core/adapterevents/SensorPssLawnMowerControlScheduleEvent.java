/*
 * Serializable command that turns a schedule on or off for the sensor with the given id, through
 * the active flag.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class SensorPssLawnMowerControlScheduleEvent implements Serializable {
    @NonNull
    public final String sensorId;
    public final boolean active;

    public SensorPssLawnMowerControlScheduleEvent(@NonNull String sensorId, boolean active) {
        this.sensorId = sensorId;
        this.active = active;
    }
}
