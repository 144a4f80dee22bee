/*
 * Event carrying a sensor id and a direction flag for starting an animation.
 */
package de.quadato.lupusec.fragments.xt.sensorstatus;

public class StartAnimationEvent {
    public final String id;
    public final boolean up;

    public StartAnimationEvent(String id, boolean up) {
        this.id = id;
        this.up = up;
    }
}
