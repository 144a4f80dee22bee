/*
 * Serializable command asking the player behind the given sensor id to stop playback.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class SensorPssSonosStopEvent implements Serializable {
    @NonNull
    public final String sensorId;

    public SensorPssSonosStopEvent(@NonNull String sensorId) {
        this.sensorId = sensorId;
    }
}
