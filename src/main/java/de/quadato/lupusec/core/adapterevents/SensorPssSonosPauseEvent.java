/*
 * Serializable command asking the player behind the given sensor id to pause playback.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class SensorPssSonosPauseEvent implements Serializable {
    @NonNull
    public final String sensorId;

    public SensorPssSonosPauseEvent(@NonNull String sensorId) {
        this.sensorId = sensorId;
    }
}
