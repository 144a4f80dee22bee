/*
 * Adds send variants that also hand the setting to an ISensorDataSetter along with the post.
 */
package de.quadato.lupusec.core.adapter.thermo;

import de.quadato.lupusec.core.ISensorDataSetter;

public interface IThermoAdapter_3_3A extends IThermoAdapter {
	void sendCompensation(ISensorDataSetter sensorDataSetter);

	void sendEnabled(ISensorDataSetter sensorDataSetter, boolean enabled);

	void sendScheduleEnabled(ISensorDataSetter sensorDataSetter, boolean enabled);

	void sendSetpoint(ISensorDataSetter sensorDataSetter);
}
