/*
 * Serializable command asking the player behind the given sensor id to skip to the next track.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class SensorPssSonosNextEvent implements Serializable {
    @NonNull
    public final String sensorId;

    public SensorPssSonosNextEvent(@NonNull String sensorId) {
        this.sensorId = sensorId;
    }
}
