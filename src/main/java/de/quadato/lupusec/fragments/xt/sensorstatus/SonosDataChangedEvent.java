/*
 * Declares an empty event class that carries no data.
 */
package de.quadato.lupusec.fragments.xt.sensorstatus;

public class SonosDataChangedEvent {
}
