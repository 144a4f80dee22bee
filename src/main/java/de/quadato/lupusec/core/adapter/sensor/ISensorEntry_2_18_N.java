/*
 * Extends the sensor entry with a door lock state, which is declared nullable.
 */
package de.quadato.lupusec.core.adapter.sensor;

import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.sensor.ISensorEntry;
import de.quadato.lupusec.types.DoorlockState;

public interface ISensorEntry_2_18_N extends ISensorEntry {

    @Nullable
    DoorlockState getLockState();
}
