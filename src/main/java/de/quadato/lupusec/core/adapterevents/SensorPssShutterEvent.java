/*
 * Serializable command pairing a sensor id with one of three shutter actions from the nested enum:
 * stop, move up or move down.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class SensorPssShutterEvent implements Serializable {
    @NonNull
    public final String sensorId;
    @NonNull
    public final Action action;

    public SensorPssShutterEvent(@NonNull String sensorId, @NonNull Action action) {
        this.sensorId = sensorId;
        this.action = action;
    }

    public enum Action {
        Stop,
        Up,
        Down
    }
}
