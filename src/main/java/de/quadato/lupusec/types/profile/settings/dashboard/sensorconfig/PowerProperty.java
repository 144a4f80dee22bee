/*
 * Dashboard property for the power reading in watts. evaluate checks that a reading exists, and
 * select formats it under BR.power with Locale.ROOT.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig;

import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;

import java.util.Locale;

class PowerProperty extends SensorProperty
{
	public PowerProperty(final ISensorData sensorData)
	{
		super(sensorData, BR.power, R.drawable.dashboard_strom, "W", null, null);
	}

	@Override
	public boolean evaluate(final ISensorData sensorData)
	{
		return ((sensorData != null) && (sensorData.getPower() != null));
	}

	@Override
	public String select(final ISensorData sensorData)
	{
		// One decimal place with a dot separator, so 60.25 is shown with one decimal and 7.04
		// gives "7.0".
		return (sensorData.getPower() == null) ? null : String.format(Locale.ROOT, "%.1f", sensorData.getPower());
	}
}
