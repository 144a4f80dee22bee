/*
 * Read view of one entry returned by the adapter's list and id lookup, combining sensor and
 * time-owner behaviour with status, colour, level and lock fields.
 */
package de.quadato.lupusec.core.adapter.pss;

import androidx.annotation.Nullable;

import de.quadato.common.types.ISensor;
import de.quadato.common.types.TimeOwner;
import de.quadato.lupusec.types.DoorlockState;

public interface IPSSEntry extends ISensor, TimeOwner {

    String getStatus();
    boolean isAlwaysOff();
    int getHue();
    int getSaturation();
    int getColorTemp();
    Integer getLevel();
    @Nullable
    DoorlockState getLockState();
    boolean isStatusEx();
}
