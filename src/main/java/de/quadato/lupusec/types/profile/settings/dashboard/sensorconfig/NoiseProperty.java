/*
 * Dashboard property for the noise reading in dB. evaluate checks that the reading is present, and
 * select formats it as an integer under Locale.ROOT.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig;

import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;

import java.util.Locale;

class NoiseProperty extends SensorProperty
{
	public NoiseProperty(final ISensorData sensorData)
	{
		super(sensorData, BR.noise, R.drawable.icon_noise, "dB", null, null);
	}

	@Override
	public boolean evaluate(final ISensorData sensorData)
	{
		return ((sensorData != null) && (sensorData.getNoise() != null));
	}

	@Override
	public String select(final ISensorData sensorData)
	{
		// Formats with %d, so a reading of 42 gives "42"; a missing reading gives null.
		return (sensorData.getNoise() == null) ? null : String.format(Locale.ROOT, "%d", sensorData.getNoise());
	}
}
