/*
 * Dashboard property for the gust reading with the unit "Bft". evaluate checks that the reading is
 * present, and select formats it as an integer under Locale.ROOT.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig;

import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;

import java.util.Locale;

class GustProperty extends SensorProperty
{
	public GustProperty(final ISensorData sensorData)
	{
		super(sensorData, BR.gustStrength, R.drawable.icon_gust, "Bft", null, null);
	}

	@Override
	public boolean evaluate(final ISensorData sensorData)
	{
		return ((sensorData != null) && (sensorData.getGustStrength() != null));
	}

	@Override
	public String select(final ISensorData sensorData)
	{
		// Formats with %d, so 5 gives "5"; a null reading gives null instead of text.
		return (sensorData.getGustStrength() == null) ? null : String.format(Locale.ROOT, "%d", sensorData.getGustStrength());
	}
}
