/*
 * Event carrying a sensor id and an int value for stopping an animation.
 */
package de.quadato.lupusec.fragments.xt.sensorstatus;

public class StopAnimationEvent {
    public final String id;
    public final int value;

    public StopAnimationEvent(String id, int value) {
        this.id = id;
        this.value = value;
    }
}
