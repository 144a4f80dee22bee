/*
 * Adds one flag reporting whether shutter turning is enabled for the entry.
 */
package de.quadato.lupusec.core.adapter.sensor;

public interface ISensorEntry_3_2G extends ISensorEntry_3_1Q {

    boolean getShutterTurnEnabled();
}
