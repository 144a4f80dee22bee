/*
 * Dashboard property for the energy reading in kWh. evaluate checks that a reading exists, and
 * select formats it for display under the binding id BR.energy.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig;

import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;

import java.util.Locale;

class EnergyProperty extends SensorProperty
{
	public EnergyProperty(final ISensorData sensorData)
	{
		super(sensorData, BR.energy, R.drawable.dashboard_strom, "kWh", null, null);
	}

	@Override
	public boolean evaluate(final ISensorData sensorData)
	{
		return ((sensorData != null) && (sensorData.getEnergy() != null));
	}

	@Override
	public String select(final ISensorData sensorData)
	{
		// One decimal place under Locale.ROOT, so the separator is always a dot; 12.34 gives
		// "12.3".
		return (sensorData.getEnergy() == null) ? null : String.format(Locale.ROOT, "%.1f", sensorData.getEnergy());
	}
}
