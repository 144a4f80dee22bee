/*
 * Contract for a thermostat adapter. Setters change locally held settings and the matching send
 * methods post them. A list of ThermoSched time slots holds the schedule for the selected day.
 */
package de.quadato.lupusec.core.adapter.thermo;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.core.adapter.IEditAdapter;

import java.util.List;

public interface IThermoAdapter extends IEditAdapter, IAdapter {
	int getCompensation();

	int getDay();

	List<ThermoSched> getList();

	int getSetpoint();

	boolean isEnabled();

	boolean isScheduleEnabled();

	void reset();

	void sendCompensation();

	void sendEnabled();

	void sendSched();

	/**
	 * Posts a caller-given list of slots for a caller-given day instead of the adapter's own list
	 * and day.
	 */
	void sendSched(List<ThermoSched> configuredList, int selectedDay);

	void sendScheduleEnabled();

	void sendSetpoint();

	void setCompensation(int compensation);

	void setDay(int day);

	void setEnabled(boolean enabled);

	void setScheduleEnabled(boolean enabled);

	void setSetpoint(int setpoint);

	void updateSchedules();
}
