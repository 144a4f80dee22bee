/*
 * Read-only view of a Sonos playlist: its id, name and art URLs, plus positional access to its
 * titles.
 */
package de.quadato.lupusec.core.adapter.sonos;

import androidx.annotation.NonNull;

import de.quadato.common.core.adapter.sensor.MusicTitle;

public interface Playlist extends Iterable<MusicTitle> {
    MusicTitle get(int index);

    @NonNull
    String[] getArtUrls();

    @NonNull
    String getId();

    @NonNull
    String getName();

    int indexOf(MusicTitle title);

    int size();

    MusicTitle[] toArray();
}
