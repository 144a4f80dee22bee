/*
 * Adds a schedule enable/disable command on top of the 3_2G command set.
 */
package de.quadato.lupusec.core.adapter.pss;

import de.quadato.lupusec.core.ISensorDataSetter;

public interface IPSSAdapter_3_4L extends IPSSAdapter_3_2G, IPSSAdapter {
    void sendSchedule(ISensorDataSetter data, boolean enable);
}
