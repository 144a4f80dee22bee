/*
 * Serializable command asking the player behind the given sensor id to start playback.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class SensorPssSonosPlayEvent implements Serializable {
    @NonNull
    public final String sensorId;

    public SensorPssSonosPlayEvent(@NonNull String sensorId) {
        this.sensorId = sensorId;
    }
}
