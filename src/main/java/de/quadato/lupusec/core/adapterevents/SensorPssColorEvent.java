/*
 * Serializable command pairing a sensor id with a colour value; the int is annotated as a packed
 * ColorInt rather than an index.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.io.Serializable;

public final class SensorPssColorEvent implements Serializable {
    @ColorInt
    public final int value;
    @NonNull
    public final String sensorId;

    public SensorPssColorEvent(@NonNull String sensorId, @ColorInt int value) {
        this.sensorId = sensorId;
        this.value = value;
    }
}
