/*
 * Extra read accessor reporting whether shutter turning is enabled for an entry.
 */
package de.quadato.lupusec.core.adapter.pss;

public interface IPSSEntry_3_2G {

    boolean getShutterTurnEnabled();
}
