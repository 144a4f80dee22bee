/*
 * Dashboard property for the rainfall reading in millimetres, shown with the one-hour icon.
 * evaluate checks that a reading exists, and select formats it with one decimal.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig;

import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;

import java.util.Locale;

class RainfallProperty extends SensorProperty
{
	public RainfallProperty(final ISensorData sensorData)
	{
		super(sensorData, BR.rainfall, R.drawable.icon_niederschlag_1h, "mm", null, null);
	}

	@Override
	public boolean evaluate(final ISensorData sensorData)
	{
		return ((sensorData != null) && (sensorData.getRainfall() != null));
	}

	@Override
	public String select(final ISensorData sensorData)
	{
		// Locale.ROOT keeps the dot as the decimal separator, so 0.84 gives "0.8"; a missing
		// reading gives null.
		return (sensorData.getRainfall() == null) ? null : String.format(Locale.ROOT, "%2.1f", sensorData.getRainfall());
	}
}
