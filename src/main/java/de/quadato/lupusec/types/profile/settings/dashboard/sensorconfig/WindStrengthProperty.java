/*
 * Exposes a sensor's wind strength as a dashboard property that applies only when the sensor
 * reports a value, shown as a plain integer string with the unit km/h.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig;

import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;

import java.util.Locale;

class WindStrengthProperty extends SensorProperty {
	@Override
	public boolean evaluate (ISensorData sensorData) {
		return sensorData != null && sensorData.getWindStrength () != null;
	}

	@Override
	public String select (ISensorData sensorData) {
		return sensorData.getWindStrength () == null ? null : String.format (Locale.ROOT, "%d", sensorData.getWindStrength ());
	}

	public WindStrengthProperty (ISensorData sensor) {
		super (sensor, BR.windStrength, R.drawable.icon_wind, "km/h", null, null);
	}
}
