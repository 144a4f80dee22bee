/*
 * Serializable command that selects what a player sensor should play, given as a playlist id plus
 * a position in that playlist. One constructor takes the position directly, while the others
 * derive it from a Playlist object, either from a shuffle flag or from a chosen title.
 */
package de.quadato.lupusec.core.adapterevents;

import androidx.annotation.NonNull;

import de.quadato.common.core.adapter.sensor.MusicTitle;
import de.quadato.lupusec.core.adapter.sonos.Playlist;

import java.io.Serializable;

public final class SensorPssSonosSelectSongEvent implements Serializable {
    @NonNull
    public final String playlistId;
    public final int playlistPosition;
    @NonNull
    public final String sensorId;

    public SensorPssSonosSelectSongEvent(@NonNull String sensorId, @NonNull String playlistId, int playlistPosition) {
        this.sensorId = sensorId;
        this.playlistId = playlistId;
        this.playlistPosition = playlistPosition;
    }

    public SensorPssSonosSelectSongEvent(@NonNull String sensorId, Playlist playlist) {
        this(sensorId, playlist, false);
    }

    public SensorPssSonosSelectSongEvent(@NonNull String sensorId, Playlist playlist, boolean shuffle) {
        this.sensorId = sensorId;
        this.playlistId = playlist.getId();
        // Shuffle is encoded as position -1; without shuffle, playback starts at position 0.
        this.playlistPosition = shuffle ? -1 : 0;
    }

    public SensorPssSonosSelectSongEvent(@NonNull String sensorId, Playlist playlist, MusicTitle title) {
        this.sensorId = sensorId;
        this.playlistId = playlist.getId();
        // The position is the index that playlist.indexOf reports for the chosen title, so it
        // depends entirely on how Playlist locates that title.
        this.playlistPosition = playlist.indexOf(title);

        for (int i = 0; i < playlist.size(); ++i) {
            final MusicTitle t = playlist.get(i);
            final StringBuilder sb = new StringBuilder();
            sb.append(String.valueOf(i)).append(" ").append(t.toString());
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("Playing song #").append(this.playlistPosition);
    }
}
