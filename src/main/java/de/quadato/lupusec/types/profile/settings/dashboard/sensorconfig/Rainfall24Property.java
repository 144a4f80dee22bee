/*
 * Dashboard property for the 24-hour rainfall reading in millimetres. evaluate checks that a
 * reading exists, and select formats it with one decimal under Locale.ROOT.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig;

import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;

import java.util.Locale;

class Rainfall24Property extends SensorProperty
{
	public Rainfall24Property(final ISensorData sensorData)
	{
		super(sensorData, BR.rainfall24, R.drawable.icon_niederschlag_24h, "mm", null, null);
	}

	@Override
	public boolean evaluate(final ISensorData sensorData)
	{
		return ((sensorData != null) && (sensorData.getRainfall24() != null));
	}

	@Override
	public String select(final ISensorData sensorData)
	{
		// The %2.1f format keeps one decimal place, so 3.46 gives "3.5"; a missing reading gives
		// null.
		return (sensorData.getRainfall24() == null) ? null : String.format(Locale.ROOT, "%2.1f", sensorData.getRainfall24());
	}
}
