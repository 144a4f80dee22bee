/*
 * Holds one Sonos playlist parsed from a DIDL container fragment, together with its titles in a
 * shared list. size, get, iterator, setTitles and copyTitles lock the list's synchronizing object.
 * setTitles and copyTitles attach every title to this playlist at its position, and indexOf reads
 * that stored position back instead of searching. equals and hashCode look only at metadata, never
 * at the titles.
 */
package de.quadato.lupusec.core.adapter.sonos;

import android.text.Html;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.core.adapter.sensor.MusicTitle;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

class PlaylistImplementation implements  Playlist {
    public final String id;
    @Override
    public @NonNull String getId(){
        return id;
    }

    public final String name;
    @Override
    public @NonNull String getName(){
        return name;
    }

    public final String[] artUrls;
    @Override
    public @NonNull String[] getArtUrls(){
        return artUrls;
    }

    public final String streamUrl;
    public @NonNull String getStreamUrl(){
        return streamUrl;
    }

    public final ConcurrentArrayList<MusicTitleImplementation> titles = new ConcurrentArrayList<MusicTitleImplementation>();

    @Override
    public int size() {
        synchronized (titles.getSynchronizingObject()) {
            return titles.size();
        }
    }

    /**
     * A null id or name becomes "" so that equals and hashCode can call methods on them. The art
     * URLs are copied into a new array, and a null array becomes an empty one.
     */
    public PlaylistImplementation(String id, String streamUrl, String name, @Nullable String... artUrls) {
        this.id = MiscUtil.GetValueOrDefault(id, "");
        this.streamUrl = streamUrl;
        this.name = MiscUtil.GetValueOrDefault(name, "");
        this.artUrls = artUrls != null ? Arrays.copyOf(artUrls, artUrls.length) : new String[0];
    }

    /**
     * Takes a snapshot of src under src's lock, then rebuilds target under target's lock, so the
     * two locks are never held together. Each copy is attached to target at its index, and the src
     * titles stay attached to src. If either argument is null, target is returned untouched.
     */
    public static @Nullable PlaylistImplementation copyTitles(PlaylistImplementation target, PlaylistImplementation src) {
        if (target == null || src == null)
            return target;

        MusicTitleImplementation[] _src;
        synchronized (src.titles.getSynchronizingObject()) {
            _src = src.titles.toArray(new MusicTitleImplementation[0]);
        }
        synchronized (target.titles.getSynchronizingObject()) {
            target.titles.clear();
            for (int i = 0; i < _src.length; i++) {
                // The cast holds because copyOf returns a new MusicTitleImplementation for any
                // non-null source.
                MusicTitleImplementation title = (MusicTitleImplementation) MusicTitleImplementation.copyOf(_src[i]);
                title.attachToPlaylist(target, i);
                target.titles.add(title);
            }
        }

        return target;
    }

    /**
     * Returns null unless the fragment has a non-blank id attribute and a res token whose text
     * between the first '>' and the next '<' is non-blank; that text becomes the stream URL.
     */
    public static @Nullable PlaylistImplementation parse(String xml, String devip, String devport) {
        if (xml != null) {
            String id = StringUtil.Intermediate(xml, "id=\"", "\"");
            if (StringUtil.IsNullOrWhitespace(id)) {
                return null;
            }

            String resToken = StringUtil.Intermediate(xml, "<res ", "</res>", true);
            String streamUrl;
            if (StringUtil.IsNullOrWhitespace(resToken) || StringUtil.IsNullOrWhitespace(streamUrl = StringUtil.Intermediate(resToken, ">", "<"))) {
                return null;
            }

            String name = StringUtil.Intermediate(xml, "<dc:title>", "</dc:title>");
            name = name != null ? Html.fromHtml(name).toString() : "";

            ArrayList<String> artUrls = new ArrayList<String>();
            // Each pass removes the token it found from the local xml copy so that the next pass
            // reaches the next tag. URLs that fail to decode, or that arrive without ip and port,
            // are skipped, so artUrls may hold fewer entries than there are tags.
            while (xml.contains("<upnp:albumArtURI>")) {
                String albumArtUrl = StringUtil.Intermediate(xml, "<upnp:albumArtURI>", "</upnp:albumArtURI>", true);
                if (StringUtil.IsNullOrEmpty(albumArtUrl)) {
                    break;
                }
                String _albumArt = "";
                xml = xml.replace(albumArtUrl, "");
                if (!StringUtil.IsNullOrEmpty(albumArtUrl) && !StringUtil.IsNullOrEmpty(devip) && !StringUtil.IsNullOrEmpty(devport)) {
                    try {
                        String str = URLDecoder.decode(URLDecoder.decode(albumArtUrl, "UTF-8"), "UTF-8");
                        str = Html.fromHtml(str).toString();
                        _albumArt = "http://" + devip + ":" + devport + str;
                    } catch (Exception e) {
                    }
                }
                if (!StringUtil.IsNullOrWhitespace(_albumArt)) {
                    artUrls.add(_albumArt);
                }
            }

            return new PlaylistImplementation(id, streamUrl, name, artUrls.toArray(new String[0]));
        }

        return null;
    }

    /**
     * Old titles are detached first. Each new title is attached at size() before it is added,
     * which gives indexes 0, 1, 2 in iteration order; the inner size() call takes the same monitor
     * again, which Java allows for the thread already holding it.
     */
    public void setTitles(Collection<MusicTitleImplementation> titles) {
        synchronized (this.titles.getSynchronizingObject()) {
            while (this.titles.size() > 0) {
                MusicTitleImplementation title = this.titles.remove(0);
                title.attachToPlaylist(null, -1);
            }
            for (MusicTitleImplementation title : titles) {
                title.attachToPlaylist(this, size());
                this.titles.add(title);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Two implementations compare id, name, art URLs and stream URL; any other Playlist is
        // compared by id, name, art URLs and title count.
        if (obj instanceof Playlist) {
            if (obj instanceof PlaylistImplementation) {
                PlaylistImplementation other = (PlaylistImplementation) obj;
                return this.id.equals(other.id)
                        && this.name.equals(other.name)
                        && Arrays.equals(this.artUrls, other.artUrls)
                        && StringUtil.Equals(this.streamUrl, other.streamUrl);
            } else {
                Playlist other = (Playlist) obj;
                return this.getId().equals(other.getId())
                        && this.name.equals(other.getName())
                        && Arrays.equals(this.artUrls, other.getArtUrls())
                        && this.size() == other.size();
            }
        }

        return false;
    }

    @Override
    public MusicTitle get(int index) {
        synchronized (titles.getSynchronizingObject()) {
            return titles.get(index);
        }
    }

    @Override
    public int hashCode() {
        // Uses only id, name and art URLs, all of which equals compares, so two equal
        // PlaylistImplementation objects hash alike.
        return Objects.hash(id,name)
                * 31
                + Arrays.hashCode(artUrls);
    }

    @Override
    public int indexOf(MusicTitle title) {
        // Runs in constant time by reading the position the title stored when it was attached. A
        // title with equal content that is attached to an unequal playlist, or not attached at
        // all, gives -1.
        if (title instanceof MusicTitleImplementation) {
            MusicTitleImplementation t = (MusicTitleImplementation) title;
            if (this.equals(t.getPlaylist())) {
                return t.getPlaylistIndex();
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public Iterator<MusicTitle> iterator() {
        synchronized (titles.getSynchronizingObject()) {
            return CollectionsUtil.<MusicTitle>GetReadOnlyList(titles).iterator();
        }
    }

    @Override
    public MusicTitle[] toArray() {
        return this.titles.toArray(new MusicTitle[0]);
    }
}
