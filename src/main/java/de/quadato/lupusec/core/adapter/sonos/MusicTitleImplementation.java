/*
 * Models one Sonos track for data binding, built either from UPnP XML text or from another title.
 * parseMetadata finds each field by substring search between start and end markers, undoes HTML
 * entity escaping and URL encoding, and turns a speaker-relative album-art path into an http URL
 * on the speaker's ip and port. The constructors fill in defaults for blank fields and derive
 * displayName and key. attachToPlaylist stores the owning playlist and position, which equals and
 * getPlaylistIndex read. setMusicCollection lets getAlbumArtUrl prefer the collection's art
 * lookup.
 */
package de.quadato.lupusec.core.adapter.sonos;

import android.text.Html;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import de.quadato.common.Strings;
import de.quadato.common.collections.Comparators;
import de.quadato.common.core.adapter.sensor.CurrentMusicTitle;
import de.quadato.common.core.adapter.sensor.MusicTitle;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.R;

import java.net.URLDecoder;
import java.util.Comparator;
import java.util.Objects;

class MusicTitleImplementation extends BaseObservable implements MusicTitle {
    /**
     * Sorts by creator, then album, both case-insensitive, then track number, then title; each
     * later key only breaks ties left by the earlier ones, so two titles from the same creator and
     * album with tracks 2 and 3 are ordered by track and their titles are never compared.
     */
    public static final Comparator<MusicTitle> titleComparator = (a, b) -> {
        de.quadato.common.collections.Comparator<String> sc = Comparators.StringComparatorCaseInsensitive;
        int compare = sc.compare(a.getCreator(), b.getCreator());
        if (compare != 0) {
            return compare;
        }
        compare = sc.compare(a.getAlbum(), b.getAlbum());
        if (compare != 0) {
            return compare;
        }
        compare = Comparators.IntegerComparator.compare(a.getTrack(), b.getTrack());
        if (compare != 0) {
            return compare;
        }

        return sc.compare(a.getTitle(), b.getTitle());
    };

    public static int compareTitles(MusicTitle lhs, MusicTitle rhs) {
        return titleComparator.compare(lhs, rhs);
    }

    /**
     * Splits on ':' and adds each part by its position from the end: the last as seconds, the one
     * before as minutes, the one before that as hours; earlier parts are ignored and unparseable
     * parts count as 0. A null string or an all-zero result returns null, so callers see
     * "unknown" rather than a zero length.
     */
    @Nullable
    public static TimeSpan parseDuration(String durationString) {
        TimeSpan duration = new TimeSpan(0);
        if (durationString != null) {
            String[] parts = StringUtil.Split(durationString, ":");
            if (parts != null) {
                // Walks the parts from the end so that the offset from the last part picks the
                // unit: for "1:02:03" offset 0 adds 3 s, offset 1 adds 2 min and offset 2 adds 1
                // h; in "4:1:02:03" the leading 4 sits at offset 3 and falls through the switch.
                for (int i = parts.length - 1; i >= 0; i--) {
                    switch (parts.length - 1 - i) {
                        case 0:
                            duration.add(TimeSpan.FromSeconds(StringUtil.TryParse(parts[i], 0)));
                            break;
                        case 1:
                            duration.add(TimeSpan.FromMinutes(StringUtil.TryParse(parts[i], 0)));
                            break;
                        case 2:
                            duration.add(TimeSpan.FromHours(StringUtil.TryParse(parts[i], 0)));
                            break;
                    }
                }
            }
        }
        return duration.isZero() ? null : duration;
    }

    @Nullable
    public static MusicTitle parseMetadata(String xml, String devip, String devport) {
        // A null document yields null; any non-null document yields a title, with missing fields
        // replaced by defaults.
        if (xml != null) {
            // Handles two input shapes: a transport response whose TrackMetaData element holds an
            // escaped DIDL document, or, further down, a DIDL item given directly.
            String md = StringUtil.Intermediate(xml, MetaDataTitleXmlNode, MetaDataTitleXmlEndNode);
            if (md != null) {
                // Unescapes the embedded document once so that its dc: and upnp: tags become
                // literal text the marker searches can find.
                md = Html.fromHtml(md).toString();
                String title = StringUtil.Intermediate(md, "<dc:title>", "</dc:title>");
                if (title != null) {
                    // Decoded a second time, so entities still present after the outer decoding
                    // become plain characters.
                    title = Html.fromHtml(title).toString();
                } else {
                    title = Strings.Get(R.string.unknown);
                }
                String album = StringUtil.Intermediate(md, "<upnp:album>", "</upnp:album>");
                if (album != null) {
                    album = Html.fromHtml(album).toString();
                } else {
                    album = "";
                }
                String creator = StringUtil.Intermediate(md, "<dc:creator>", "</dc:creator>");
                if (creator != null) {
                    creator = Html.fromHtml(creator).toString();
                } else {
                    creator = "";
                }
                String albumArtUrl = StringUtil.Intermediate(md, "<upnp:albumArtURI>", "</upnp:albumArtURI>");
                String _albumArtUrl = "";
                if (!StringUtil.IsNullOrEmpty(albumArtUrl) && !StringUtil.IsNullOrEmpty(devip) && !StringUtil.IsNullOrEmpty(devport)) {
                    try {
                        String str = URLDecoder.decode(URLDecoder.decode(albumArtUrl, "UTF-8"), "UTF-8");
                        str = Html.fromHtml(str).toString();
                        _albumArtUrl = "http://" + devip + ":" + devport + str;
                    } catch (Exception e) {
                    }
                }


                // Track number, duration and position sit beside TrackMetaData in the response, so
                // they are read from the outer xml rather than from md.
                String trackcounter = StringUtil.Intermediate(xml, TracknumberXml, TrackXmlContainerNode);
                String duration = StringUtil.Intermediate(xml, TrackDurationXmlNode, TrackDurationXmlEndNode);

                String relTime = StringUtil.Intermediate(xml, RelTimeXmlNode, RelTimeXmlEndNode);
                // A RelTime of NOT_IMPLEMENTED is treated as no playback position and builds a
                // plain title; any other value gives a CurrentMusicTitleImplementation that
                // carries relTime.
                if (StringUtil.Equals(relTime, "NOT_IMPLEMENTED")) {
                    return new MusicTitleImplementation("", trackcounter, title, album, creator, duration, _albumArtUrl);
                } else {
                    return new CurrentMusicTitleImplementation("", trackcounter, title, album, creator, duration, _albumArtUrl, relTime);
                }
            }

            // DIDL item shape: the same fields are read from xml itself, with a single entity
            // decoding each, because there is no outer escaped layer.
            String title = StringUtil.Intermediate(xml, "<dc:title>", "</dc:title>");
            if (title != null) {
                title = Html.fromHtml(title).toString();
            } else {
                title = Strings.Get(R.string.unknown);
            }
            String album = StringUtil.Intermediate(xml, "<upnp:album>", "</upnp:album>");
            if (album != null) {
                album = Html.fromHtml(album).toString();
            } else {
                album = "";
            }
            String creator = StringUtil.Intermediate(xml, "<dc:creator>", "</dc:creator>");
            if (creator != null) {
                creator = Html.fromHtml(creator).toString();
            } else {
                creator = "";
            }
            String albumArtUrl = StringUtil.Intermediate(xml, "<upnp:albumArtURI>", "</upnp:albumArtURI>");
            String _albumArtUrl = "";
            if (!StringUtil.IsNullOrEmpty(albumArtUrl) && !StringUtil.IsNullOrEmpty(devip) && !StringUtil.IsNullOrEmpty(devport)) {
                try {
                    String str = URLDecoder.decode(URLDecoder.decode(albumArtUrl, "UTF-8"), "UTF-8");
                    str = Html.fromHtml(str).toString();
                    _albumArtUrl = "http://" + devip + ":" + devport + str;
                } catch (Exception e) {
                    _albumArtUrl = "";
                }
            }


            String duration = StringUtil.Intermediate(xml, "duration=\"", "\"");
            // The id is the first attribute written as ' id=' with a leading space. It is
            // entity-decoded twice and URL-decoded twice, and a URL decoding failure leaves "". If
            // the attribute is absent, the id stays null.
            String tid = StringUtil.Intermediate(xml, TrackIdStartXmlNode, TrackIdEndXmlNode);
            if (tid != null) {
                tid = Html.fromHtml(tid).toString();
                tid = Html.fromHtml(tid).toString();
                try {
                    tid = URLDecoder.decode(URLDecoder.decode(tid, "UTF-8"), "UTF-8");
                } catch (Exception e) {
                    tid = "";
                }
            }

            // The String cast picks the constructor that parses text, since a bare null would fit
            // both the String and the Integer overload; this shape passes no track number.
            return new MusicTitleImplementation(tid, (String)null, title, album, creator, duration, _albumArtUrl);
        }

        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        // Position match: when obj is a MusicTitleImplementation but not a CurrentMusicTitle, two
        // titles attached to equal playlists at the same index are equal whatever their content;
        // the non-null playlist check keeps detached titles from matching this way.
        if ((obj instanceof MusicTitleImplementation) && !(obj instanceof CurrentMusicTitle)) {
            MusicTitleImplementation o = (MusicTitleImplementation) obj;
            if (getPlaylist() != null && Objects.equals(getPlaylist(), o.getPlaylist()) && getPlaylistIndex() == o.getPlaylistIndex())
                return true;
        }

        // Content match: track numbers must both be null or the same int, durations must be equal
        // by TimeSpan.Equals, and displayName must equal the other title's toString text.
        if (obj instanceof MusicTitle) {
            MusicTitle o = (MusicTitle) obj;
            if (track != null) {
                if (o.getTrack() == null) {
                    return false;
                }

                return track.intValue() == o.getTrack().intValue() &&
                        TimeSpan.Equals(duration, o.getDuration()) &&
                        StringUtil.Equals(displayName, o.toString());
            }

            if (o.getTrack() != null) {
                return false;
            }

            return TimeSpan.Equals(duration, o.getDuration()) &&
                    StringUtil.Equals(displayName, o.toString());
        }

        return false;
    }

    /**
     * Together with playlistIndex, this field takes part in equals.
     */
    public Playlist playlist;

    @Override
    @Bindable
    @Nullable
    public String getAlbumArtUrl() {
        // Read into a local once so that the null check and the lookup use the same reference even
        // if setMusicCollection runs in between.
        SonosMusicCollection musicCollection = this.musicCollection;
        if (musicCollection != null) {
            return MiscUtil.GetValueOrDefault(musicCollection.lookupAlbumArtUrl(this), albumArtUrl);
        }
        return albumArtUrl;
    }

    public int getPlaylistIndex() {
        // A detached title reports -1 whatever stale value playlistIndex still holds.
        return playlist == null ? -1 : playlistIndex;
    }
    public int playlistIndex;

    /**
     * PlaylistImplementation calls this when filling its list; passing null and -1 detaches the
     * title.
     */
    public void attachToPlaylist(Playlist playlist, int index) {
        this.playlist = playlist;
        playlistIndex = index;
    }

    /**
     * A blank title or creator becomes the localized unknown text, a blank album becomes "" and a
     * blank art URL becomes null; all kept values are trimmed.
     */
    public MusicTitleImplementation(String id, String track, String title, String album, String creator, String duration, String albumArtUrl) {
        trackId = id;  // never touch case of IDs
        this.title = StringUtil.IsNullOrWhitespace(title)
                ? Strings.Get(R.string.unknown)
                : StringUtil.Trim(title);
        this.albumArtUrl = StringUtil.IsNullOrWhitespace(albumArtUrl)
                ? null
                : StringUtil.Trim(albumArtUrl);
        this.album = StringUtil.IsNullOrWhitespace(album)
                ? ""
                : StringUtil.Trim(album);
        this.creator = StringUtil.IsNullOrWhitespace(creator)
                ? Strings.Get(R.string.unknown)
                : StringUtil.Trim(creator);
        this.duration = parseDuration(duration);

        // -1 doubles as the failure marker, so unparseable text and a literal "-1" both leave
        // track null.
        int tmpTrack = StringUtil.TryParse(track, -1);
        this.track = tmpTrack != -1 ? tmpTrack : null;
        String name = this.album + " - " + this.title;
        // The test is on the creator argument, not the defaulted field: creator "Artist", album
        // "Album" and title "Song" give "Artist: Album - Song", while a blank creator gives just
        // "Album - Song".
        displayName = !StringUtil.IsNullOrWhitespace(creator) ? creator + ": " + name : name;

        // Groups titles by creator and album, for example "Artist|||Album".
        this.key = this.creator + "|||" + this.album;
    }

    /**
     * Used by copyOf. The duration goes into a new TimeSpan so that this title never shares an
     * instance with its source, because TimeSpan.add changes the object it is called on.
     */
    public MusicTitleImplementation(String id, Integer track, String title, String album, String creator, TimeSpan duration, String albumArtUrl) {
        trackId = id;  // never touch case of IDs
        this.title = StringUtil.IsNullOrWhitespace(title)
                ? Strings.Get(R.string.unknown)
                : StringUtil.Trim(title);
        this.albumArtUrl = StringUtil.IsNullOrWhitespace(albumArtUrl)
                ? null
                : StringUtil.Trim(albumArtUrl);
        this.album = StringUtil.IsNullOrWhitespace(album)
                ? ""
                : StringUtil.Trim(album);
        this.creator = StringUtil.IsNullOrWhitespace(creator)
                ? Strings.Get(R.string.unknown)
                : StringUtil.Trim(creator);
        this.duration = duration != null ? new TimeSpan(duration.getMicroseconds()) : null;
        this.track = track;
        String name = this.album + " - " + this.title;
        displayName = !StringUtil.IsNullOrWhitespace(creator) ? creator + ": " + name : name;

        this.key = creator + "|||" + this.album;
    }

    public final String key;

    public String getKey(){
        return key;
    }

    /**
     * The copy takes the source's getAlbumArtUrl result, which may come from a collection lookup.
     * It gets no playlist attachment or music collection, and it is a plain
     * MusicTitleImplementation even when the source is a CurrentMusicTitle.
     */
    public static @Nullable MusicTitle copyOf(MusicTitle src) {
        if (src == null)
            return null;

        return new MusicTitleImplementation(
                src.getId(), src.getTrack(), src.getTitle(), src.getAlbum(), src.getCreator(), src.getDuration(), src.getAlbumArtUrl());
    }

    public final String trackId;
    public final Integer track;
    public final String title;
    public final String album;
    public final String creator;
    public final String albumArtUrl;
    public final String displayName;
    public final TimeSpan duration;

    @Override
    @Bindable
    @NonNull
    public String getAlbum() {
        return album;
    }

    @Override
    @Bindable
    @NonNull
    public String getCreator() {
        return creator;
    }

    @Override
    @Bindable
    @Nullable
    public TimeSpan getDuration() {
        return duration;
    }

    @Override
    @NonNull
    public String getId() {
        return trackId;
    }

    @Override
    @Bindable
    @NonNull
    public String getTitle() {
        return title;
    }

    @Override
    @Bindable
    @Nullable
    public Integer getTrack() {
        return track;
    }

    @Nullable
    public Playlist getPlaylist() {
        return playlist;
    }

    @Override
    @NonNull
    public final String toString() {
        return displayName;
    }

    @Override
    public int hashCode() {
        // equals matches either on playlist position or on content alone, so no field is shared
        // by every equal pair; a constant keeps equal objects on equal hash codes.
        return 0;
    }

    public SonosMusicCollection musicCollection;

    public void setMusicCollection(@Nullable SonosMusicCollection musicCollection) {
        this.musicCollection = musicCollection;
    }

    protected static final String MetaDataTitleXmlNode = "<TrackMetaData>";
    protected static final String MetaDataTitleXmlEndNode = "</TrackMetaData>";
    private static final String RelTimeXmlNode = "<RelTime>";
    private static final String RelTimeXmlEndNode = "</RelTime>";
    private static final String TracknumberXml = "<Track>";
    private static final String TrackXmlContainerNode = "</Track>";
    private static final String TrackDurationXmlNode = "<TrackDuration>";
    private static final String TrackDurationXmlEndNode = "</TrackDuration>";
    /**
     * The leading space stops a match inside a longer attribute name that merely ends in id.
     */
    private static final String TrackIdStartXmlNode = " id=\"";
    private static final String TrackIdEndXmlNode = "\"";
}
