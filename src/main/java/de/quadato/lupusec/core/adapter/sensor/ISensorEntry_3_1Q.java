/*
 * Adds playback readings to the entry: the track and the volume may be null, while the play state
 * is declared non-null.
 */
package de.quadato.lupusec.core.adapter.sensor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.sensor.PlayState;

public interface ISensorEntry_3_1Q extends ISensorEntry_2_18_N {

    @Nullable
    Integer getCurrentTrack();

    @NonNull
    PlayState getPlaystate();

    @Nullable
    Integer getVolume();
 }
