/*
 * Shows the sensor's temperature with one decimal in the root locale, e.g. 21.46 becomes 21.5 with
 * a °C suffix, and counts as available only when there is data with a temperature.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig;

import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;

import java.util.Locale;

class TemperatureProperty extends SensorProperty
{
    @Override
    public boolean evaluate(final ISensorData d)
    {
        return d != null && d.getTemperature() != null;
    }

    @Override
    public String select(final ISensorData d)
    {
        return d.getTemperature() == null ? null : String.format(Locale.ROOT, "%.1f", d.getTemperature());
    }

    public TemperatureProperty(final ISensorData data)
    {
        super(data, BR.temperature, R.drawable.dashboard_temperatur, "°" + "C", null, null);
    }
}
