/*
 * Extends the 2.18N thermostat adapter with send methods that first push the same change through
 * an ISensorDataSetter, each call passing DEFAULT_PSS_DELAY, and then post it with the inherited
 * send method. Enabling or disabling also adjusts the related automatic temperature or schedule
 * setting on the setter.
 */
package de.quadato.lupusec.core.adapter.thermo;

import androidx.annotation.Keep;

import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.lupusec.core.ISensorDataSetter;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;

import java.util.List;

@MinimumXT3Firmware("0.1.3.3A")
@MinimumXT2Firmware("0.0.3.3A")
@Keep
public class ThermoAdapter_3_3A extends ThermoAdapter_2_18N implements IThermoAdapter_3_3A {
	private static final String TAG = ThermoAdapter_3_3A.class.getSimpleName();
	private static final int MIN_DELAY = 500;
	private static final int DEFAULT_PSS_DELAY = 3500;
	public boolean changed;
	private final List<ThermoSched> list;
	public String oldResultString;
	public Exception processingException;

	public ThermoAdapter_3_3A(String sensorId) {
		super(sensorId);
		list = new ConcurrentArrayList<>();
	}

	public ThermoAdapter_3_3A(IThermoAdapter src) {
		super(src);
		list = new ConcurrentArrayList<>();
	}

	@Override
	public void sendCompensation(ISensorDataSetter sensorDataSetter) {
		sensorDataSetter.setCompensation(getCompensation(), DEFAULT_PSS_DELAY);
		sendCompensation();
	}

	@Override
	public void sendEnabled(ISensorDataSetter sensorDataSetter, boolean enabled) {
		setEnabled(enabled);
		if (!enabled) sensorDataSetter.setAutoTemperatureScheduleEnabled(false, DEFAULT_PSS_DELAY);
		sensorDataSetter.setAutoTemperature(isEnabled(), DEFAULT_PSS_DELAY);
		sendEnabled();
	}

	@Override
	public void sendScheduleEnabled(ISensorDataSetter sensorDataSetter, boolean enabled) {
		setScheduleEnabled(enabled);
		if (enabled) sensorDataSetter.setAutoTemperature(true, DEFAULT_PSS_DELAY);
		sensorDataSetter.setAutoTemperatureScheduleEnabled(isScheduleEnabled(), DEFAULT_PSS_DELAY);
		sendScheduleEnabled();
	}

	@Override
	public void sendSetpoint(ISensorDataSetter sensorDataSetter) {
		sensorDataSetter.setSetpoint(getSetpoint(), DEFAULT_PSS_DELAY);
		sensorDataSetter.setAutoTemperature(true, DEFAULT_PSS_DELAY);
		sendSetpoint();
	}
}
