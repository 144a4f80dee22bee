/*
 * Dashboard property for the lux level with the unit "LuxL". evaluate checks that a reading
 * exists, and select formats it as an integer under Locale.ROOT.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig;

import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;

import java.util.Locale;

class LuminanceProperty extends SensorProperty
{
	public LuminanceProperty(final ISensorData sensorData)
	{
		super(sensorData, BR.luxLevel, R.drawable.dashboard_light, "LuxL", null, null);
	}

	@Override
	public boolean evaluate(final ISensorData sensorData)
	{
		return ((sensorData != null) && (sensorData.getLuxLevel() != null));
	}

	@Override
	public String select(final ISensorData sensorData)
	{
		// Formats with %d, so a reading of 320 gives "320"; a missing reading gives null.
		return (sensorData.getLuxLevel() == null) ? null : String.format(Locale.ROOT, "%d", sensorData.getLuxLevel());
	}
}
