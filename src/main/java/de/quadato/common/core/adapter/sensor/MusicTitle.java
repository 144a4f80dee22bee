/*
 * Observable music metadata for data binding. Every getter is @Bindable, so implementations can
 * notify the UI of single property changes.
 */
package de.quadato.common.core.adapter.sensor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.Observable;

import de.quadato.common.types.TimeSpan;

public interface MusicTitle extends Observable {
    @Bindable
    @NonNull
    String getAlbum();

    @Bindable
    @Nullable
    String getAlbumArtUrl();

    @Bindable
    @NonNull
    String getCreator();

    @Bindable
    @Nullable
    TimeSpan getDuration();

    @Bindable
    @NonNull
    String getId();

    @Bindable
    @NonNull
    String getTitle();

    /**
     * Null when the track number is unknown, hence Integer rather than int.
     */
    @Bindable
    @Nullable
    Integer getTrack();
}
