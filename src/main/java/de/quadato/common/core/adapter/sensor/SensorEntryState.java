/*
 * Sensor condition levels, each paired with an integer weight. Normal and Warning share 0, so the
 * weight alone cannot tell them apart.
 */
package de.quadato.common.core.adapter.sensor;

public enum SensorEntryState {
    Normal(0),
    Warning(0),
    Failure(10000),
    Attention(20000);

    private final int value;

    SensorEntryState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
