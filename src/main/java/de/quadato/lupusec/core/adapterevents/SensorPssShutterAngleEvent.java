/*
 * Serializable command carrying a sensor id and an integer turn value for a shutter angle, stored
 * unchanged.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class SensorPssShutterAngleEvent implements Serializable {
    @NonNull
    public final String sensorId;
    public final int turn;

    public SensorPssShutterAngleEvent(@NonNull String sensorId, int turn) {
        this.sensorId = sensorId;
        this.turn = turn;
    }
}
