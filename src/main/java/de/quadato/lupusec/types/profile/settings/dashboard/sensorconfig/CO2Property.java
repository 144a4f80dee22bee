/*
 * Dashboard property for the carbon dioxide reading. evaluate checks that a reading exists, and
 * select formats it as an integer under Locale.ROOT, passing BR.carbonDioxide, an icon and an
 * empty unit to the base class.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig;

import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;

import java.util.Locale;

class CO2Property extends SensorProperty
{
	public CO2Property(final ISensorData sensorData)
	{
		super(sensorData, BR.carbonDioxide, R.drawable.icon_cozwei, "", null, null);
	}

	@Override
	public boolean evaluate(final ISensorData sensorData)
	{
		return ((sensorData != null) && (sensorData.getCarbonDioxide() != null));
	}

	@Override
	public String select(final ISensorData sensorData)
	{
		// Formats with %d, so a reading of 415 gives "415".
		return (sensorData.getCarbonDioxide() == null) ? null : String.format(Locale.ROOT, "%d", sensorData.getCarbonDioxide());
	}
}
