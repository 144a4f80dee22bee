/*
 * Declares how a SensorProfile is looked up for a sensor from its dim level, plus optional colour
 * temperature, HSV values and effect; lookups may return null, while getPrefix never does.
 */
package de.quadato.lupusec.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.ISensor;

public interface ProfileGroup
{
    @NonNull
    String getPrefix();

    @Nullable
    SensorProfile getSensorProfile(final ISensor sensor, final int dimLevel, final int kelvinDiff);
    
    @Nullable
    SensorProfile getSensorProfile(final ISensor sensor, final int dimLevel, final int ct, final int[] hsv);

    @Nullable
    SensorProfile getSensorProfile(final ISensor sensor, final int dimLevel, final int ct, final int[] hsv, final int effect);
}
