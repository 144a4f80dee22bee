/*
 * Adds a shutter angle command on top of the playback and base commands.
 */
package de.quadato.lupusec.core.adapter.pss;

import de.quadato.lupusec.core.ISensorDataSetter;

public interface IPSSAdapter_3_2G extends IPSSAdapter_3_1Q, IPSSAdapter {

    void sendShutterAngle(ISensorDataSetter data, int value);
}
