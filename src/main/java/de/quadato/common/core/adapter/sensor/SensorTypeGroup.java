/*
 * Groups of sensor types, each with a descending weight from Doorlocks 5000 down to Sensors 0, in
 * steps of 1000.
 */
package de.quadato.common.core.adapter.sensor;

public enum SensorTypeGroup {
    Doorlocks(5000),
    Switches(4000),
    Dimmers(3000),
    Shutters(2000),
    Thermostats(1000),
    Sensors(0);

    private final int value;

    SensorTypeGroup(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
