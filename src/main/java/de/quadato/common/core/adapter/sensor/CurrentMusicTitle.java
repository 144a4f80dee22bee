/*
 * Music title that also reports how much playback time has elapsed.
 */
package de.quadato.common.core.adapter.sensor;

import androidx.annotation.Nullable;

import de.quadato.common.types.TimeSpan;

public interface CurrentMusicTitle extends MusicTitle {
    @Nullable
    TimeSpan getElapsed();
}
