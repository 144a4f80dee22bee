/*
 * Adds nullable status readings to the ISensorEntry_3_3A entry; the PSS interfaces listed here are
 * already inherited through it.
 */
package de.quadato.lupusec.core.adapter.sensor;

import androidx.annotation.Nullable;

import de.quadato.lupusec.core.adapter.pss.IPSSEntry;
import de.quadato.lupusec.core.adapter.pss.IPSSEntry_3_1Q;
import de.quadato.lupusec.core.adapter.pss.IPSSEntry_3_2G;
import de.quadato.lupusec.core.adapter.pss.IPSSEntry_3_3A;

public interface ISensorEntry_3_4L extends ISensorEntry_3_3A, ISensorEntry_3_2G,
        IPSSEntry,
        IPSSEntry_3_1Q,
        IPSSEntry_3_2G,
        IPSSEntry_3_3A {
    @Nullable
    String getCurrentAction();

    @Nullable
    String getError();

    /**
     * Boolean wrappers rather than boolean, so null is a possible third value for both flags.
     */
    @Nullable
    Boolean getOverride();

    @Nullable
    Boolean getScheduleOnOff();
}
