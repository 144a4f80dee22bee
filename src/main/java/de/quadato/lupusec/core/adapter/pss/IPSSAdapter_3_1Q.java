/*
 * Extends the base adapter contract with playback commands (next, pause, play, previous, stop and
 * volume), each sent to the device addressed by an ISensorDataSetter.
 */
package de.quadato.lupusec.core.adapter.pss;

import de.quadato.lupusec.core.ISensorDataSetter;

public interface IPSSAdapter_3_1Q extends IPSSAdapter {

    void sendSonosNext(ISensorDataSetter data);

    void sendSonosPause(ISensorDataSetter data);

    void sendSonosPlay(ISensorDataSetter data);

    void sendSonosPrevious(ISensorDataSetter data);

    void sendSonosStop(ISensorDataSetter data);

    void sendSonosVolume(ISensorDataSetter data, int value);
}
