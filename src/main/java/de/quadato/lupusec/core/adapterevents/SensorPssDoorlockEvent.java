/*
 * Serializable command pairing a non-null sensor id with the DoorlockAction to apply to it; both
 * fields are set once in the constructor.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import de.quadato.lupusec.types.DoorlockAction;

import java.io.Serializable;

public class SensorPssDoorlockEvent implements Serializable {
    @NonNull
    public final String sensorId;
    @NonNull
    public final DoorlockAction action;

    public SensorPssDoorlockEvent(@NonNull String sensorId, @NonNull DoorlockAction action) {
        this.sensorId = sensorId;
        this.action = action;
    }
}
