/*
 * Serializable command asking the player behind the given sensor id to go back to the previous
 * track.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class SensorPssSonosPreviousEvent implements Serializable {
    @NonNull
    public final String sensorId;

    public SensorPssSonosPreviousEvent(@NonNull String sensorId) {
        this.sensorId = sensorId;
    }
}
