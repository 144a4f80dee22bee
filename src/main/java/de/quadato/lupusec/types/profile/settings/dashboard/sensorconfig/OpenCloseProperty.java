/*
 * Dashboard property for the open or closed state, with no unit and 0 passed as the icon. evaluate
 * checks getOpenClose, and select turns the state into localized text.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig;

import de.quadato.common.Strings;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;

class OpenCloseProperty extends SensorProperty
{
	public OpenCloseProperty(final ISensorData sensorData)
	{
		super(sensorData, BR.openClose, 0, "", null, null);
	}

	@Override
	public boolean evaluate(final ISensorData sensorData)
	{
		return ((sensorData != null) && (sensorData.getOpenClose() != null));
	}

	@Override
	public String select(final ISensorData sensorData)
	{
		// Presence is decided by getOpenClose, but the word shown comes from getIsOpen: the open
		// string if true, the closed string otherwise.
		return (sensorData.getOpenClose() == null) ? null : Strings.Get((sensorData.getIsOpen()) ? R.string.open : R.string.closed);
	}
}
