/*
 * Dashboard property for humidity with the unit "%". evaluate checks that a reading exists, and
 * select formats it as an integer under Locale.ROOT for BR.humidity.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig;

import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;

import java.util.Locale;

class HumidityProperty extends SensorProperty
{
	public HumidityProperty(final ISensorData sensorData)
	{
		super(sensorData, BR.humidity, R.drawable.dashboard_water, "%", null, null);
	}

	@Override
	public boolean evaluate(final ISensorData sensorData)
	{
		return ((sensorData != null) && (sensorData.getHumidity() != null));
	}

	@Override
	public String select(final ISensorData sensorData)
	{
		// Formats with %d, so a reading of 55 gives "55"; a missing reading gives null.
		return (sensorData.getHumidity() == null) ? null : String.format(Locale.ROOT, "%d", sensorData.getHumidity());
	}
}
