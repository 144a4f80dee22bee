/*
 * Shows the wind angle as one of eight compass names, and counts as available only when there is
 * data with a wind angle.
 */
package de.quadato.lupusec.types.profile.settings.dashboard.sensorconfig;

import de.quadato.common.Strings;
import de.quadato.lupusec.BR;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;

class WindDirectionProperty extends SensorProperty
{
    /**
     * The order runs clockwise from nord in 45-degree steps, and select depends on this order.
     */
    public static final String[] directionNames;

    static
    {
        directionNames = new String[]{
                Strings.Get(R.string.nord),
                Strings.Get(R.string.nordeast),
                Strings.Get(R.string.east),
                Strings.Get(R.string.southeast),
                Strings.Get(R.string.south),
                Strings.Get(R.string.southwest),
                Strings.Get(R.string.west),
                Strings.Get(R.string.nordwest)};
    }

    @Override
    public boolean evaluate(final ISensorData d)
    {
        return d != null && d.getWindAngle() != null;
    }

    @Override
    public String select(final ISensorData d)
    {
        if (d.getWindAngle() != null)
        {
            final int a = d.getWindAngle();
            // Adds half a sector (22.5), divides by the 45-degree sector size and wraps: 100 gives
            // 2.72, so index 2, east; 350 gives 8.27, which wraps to 0, nord.
            return directionNames[(int) ((a + (180.0f / (float) directionNames.length)) / (360.0f / (float) directionNames.length)) % directionNames.length];
        }

        return null;
    }

    public WindDirectionProperty(final ISensorData data)
    {
        super(data, BR.windAngle, R.drawable.icon_wind_direction, "", null, null);
    }
}
