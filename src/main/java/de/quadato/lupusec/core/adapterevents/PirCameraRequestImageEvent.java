/*
 * Serializable request for a new image from the sensor identified by a non-null id.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class PirCameraRequestImageEvent implements Serializable {
    @NonNull
    public final String sensorId;

    public PirCameraRequestImageEvent(@NonNull String sensorId) {
        this.sensorId = sensorId;
    }
}
