/*
 * Serializable command asking the sensor identified by the non-null id to fire its trigger.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import java.io.Serializable;

public final class SensorPssTriggerEvent implements Serializable {
    @NonNull
    public final String sensorId;

    public SensorPssTriggerEvent(@NonNull String sensorId) {
        this.sensorId = sensorId;
    }
}
