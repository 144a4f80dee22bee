/*
 * Joins the shutter-capable sensor entry with the four listed PSS entry interfaces, so one object
 * can be read both as a sensor entry and as a PSS entry, and adds nullable weather and air
 * readings.
 */
package de.quadato.lupusec.core.adapter.sensor;

import androidx.annotation.Nullable;

import de.quadato.lupusec.core.adapter.pss.IPSSEntry;
import de.quadato.lupusec.core.adapter.pss.IPSSEntry_3_1Q;
import de.quadato.lupusec.core.adapter.pss.IPSSEntry_3_2G;
import de.quadato.lupusec.core.adapter.pss.IPSSEntry_3_3A;

public interface ISensorEntry_3_3A extends
        ISensorEntry_3_2G,
        IPSSEntry,
        IPSSEntry_3_1Q,
        IPSSEntry_3_2G,
        IPSSEntry_3_3A {

    @Nullable
    Integer getCarbonDioxide();

    @Nullable
    Integer getGustStrength();

    @Nullable
    Integer getNoise();

    /**
     * Both rainfall values are Float, unlike the Integer readings above, and both may be null.
     */
    @Nullable
    Float getRainfall();

    @Nullable
    Float getRainfall24();

    @Nullable
    Integer getWindAngle();

    @Nullable
    Integer getWindStrength();
}
