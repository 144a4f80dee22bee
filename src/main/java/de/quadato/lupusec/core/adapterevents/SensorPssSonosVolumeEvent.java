/*
 * Serializable command setting the player behind the given sensor id to an integer volume level.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class SensorPssSonosVolumeEvent implements Serializable {
    public final int volume;
    @NonNull
    public final String sensorId;

    public SensorPssSonosVolumeEvent(@NonNull String sensorId, int volume) {
        this.sensorId = sensorId;
        this.volume = volume;
    }
}
